/*
 * Collects copies of added polygons, with all access synchronized on the instance.
 * IndoorExtrusionLayers checks isEmpty to decide whether there is anything to draw.
 */
package com.jalbemex.map3d.layer.build;

import java.util.ArrayList;

import org.oscim.core.MapElement;

/**
 * 一组室内拉伸体：保存加入的多边形(不绘制，顶高、底高与颜色不保存)
 */
public class IndoorExtrusionLayer {
	final ArrayList<MapElement> elements = new ArrayList<MapElement>();

	public IndoorExtrusionLayer(int level, float groundResolution, float[] colors) {
	}

	/**
	 * 清空已加入的多边形
	 */
	public synchronized void clear() {
		elements.clear();
	}

	/**
	 * 加入一个多边形(复制)，height为顶高，minHeight为底高
	 */
	public synchronized void add(MapElement element, float height, float minHeight) {
		elements.add(new MapElement(element));
	}

	synchronized boolean isEmpty() {
		return elements.isEmpty();
	}
}
