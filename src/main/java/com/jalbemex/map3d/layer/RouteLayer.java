/*
 * Base for layers that draw route-planning results. They receive planner callbacks and must
 * implement clear() to remove the drawn route.
 */
package com.jalbemex.map3d.layer;

import com.jalbemex.map3d.network.IndoorRoutePlanTool;

import org.oscim.layers.Layer;
import org.oscim.map.Map;

/**
 * 显示路线规划结果的图层
 */
public abstract class RouteLayer extends Layer implements IndoorRoutePlanTool.RoutePlanningCallback {

	public RouteLayer(Map map) {
		super(map);
	}

	/**
	 * 清除已绘制的路线
	 */
	public abstract void clear();
}
