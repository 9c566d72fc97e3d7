/*
 * Holds renderer state: an array of IndoorExtrusionLayers, how many of them count, and an alpha
 * that starts at 1.
 */
package com.jalbemex.map3d.layer.build;

import org.oscim.renderer.LayerRenderer;

/**
 * 室内拉伸体渲染器：extrusionLayers中前layerCount份数据按透明度alpha绘制。mesh为网格绘制，alpha为半透明绘制。
 */
public class IndoorExtrusionRenderer extends LayerRenderer {
	protected IndoorExtrusionLayers[] extrusionLayers;
	protected int layerCount;
	protected float alpha = 1;

	public IndoorExtrusionRenderer(boolean mesh, boolean alpha) {
	}
}
