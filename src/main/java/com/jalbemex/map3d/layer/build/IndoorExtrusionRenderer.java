package com.jalbemex.map3d.layer.build;

import org.oscim.renderer.LayerRenderer;

/**
 * 室内拉伸体渲染器：b中前c份数据按透明度d绘制。mesh为网格绘制，alpha为半透明绘制。
 */
public class IndoorExtrusionRenderer extends LayerRenderer {
	protected IndoorExtrusionLayers[] b;
	protected int c;
	protected float d = 1;

	public IndoorExtrusionRenderer(boolean mesh, boolean alpha) {
	}
}
