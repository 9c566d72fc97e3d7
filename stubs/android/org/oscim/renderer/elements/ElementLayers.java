// Stand-in for the VTM library's ElementLayers: a level-ordered list of buckets (a() = base, a(int) = line layer of a level, e() = clear).
package org.oscim.renderer.elements;

import org.oscim.theme.styles.LineStyle;

public class ElementLayers {

	private RenderElement baseLayers;

	public ElementLayers() {
	}

	public RenderElement a() {
		return baseLayers;
	}

	public void a(RenderElement layers) {
		baseLayers = layers;
	}

	public LineLayer a(int level) {
		RenderElement prev = null, e = baseLayers;
		while (e != null && e.level <= level) {
			if (e.level == level && e instanceof LineLayer) {
				return (LineLayer) e;
			}
			prev = e;
			e = e.next;
		}
		LineLayer layer = new LineLayer(level);
		layer.next = e;
		if (prev == null) {
			baseLayers = layer;
		} else {
			prev.next = layer;
		}
		return layer;
	}

	public LineLayer a(int level, LineStyle style) {
		LineLayer layer = a(level);
		layer.c = style;
		return layer;
	}

	public void e() {
		baseLayers = null;
	}
}
