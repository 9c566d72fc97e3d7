package com.jalbemex.map3d.layer.build;

import java.util.ArrayList;

import org.oscim.core.MapElement;

/**
 * 一组室内拉伸体：保存加入的多边形及其顶高、底高，colors为顶面与侧面颜色(RGBA)
 */
public class IndoorExtrusionLayer {
	final int level;
	final float groundResolution;
	final float[] colors;
	final ArrayList<MapElement> elements = new ArrayList<MapElement>();
	final ArrayList<float[]> heights = new ArrayList<float[]>();

	public IndoorExtrusionLayer(int level, float groundResolution, float[] colors) {
		this.level = level;
		this.groundResolution = groundResolution;
		this.colors = colors;
	}

	/**
	 * 清空已加入的多边形
	 */
	public synchronized void a() {
		elements.clear();
		heights.clear();
	}

	/**
	 * 加入一个多边形(复制)，height为顶高，minHeight为底高
	 */
	public synchronized void a(MapElement element, float height, float minHeight) {
		elements.add(new MapElement(element));
		heights.add(new float[] { height, minHeight });
	}

	synchronized boolean isEmpty() {
		return elements.isEmpty();
	}
}
