/*
 * Holds one IndoorExtrusionLayer set through setLayer. prepare reports false until a non-empty
 * layer is attached.
 */
package com.jalbemex.map3d.layer.build;

/**
 * 渲染器绘制的一份拉伸体数据，定位于缩放级别zoom和墨卡托坐标(x, y)
 */
public class IndoorExtrusionLayers {
	IndoorExtrusionLayer layer;

	public IndoorExtrusionLayers(int zoom, double x, double y) {
	}

	public void setLayer(IndoorExtrusionLayer layer) {
		this.layer = layer;
	}

	/**
	 * 准备绘制，有可绘制的多边形时返回true
	 */
	public boolean prepare() {
		return layer != null && !layer.isEmpty();
	}
}
