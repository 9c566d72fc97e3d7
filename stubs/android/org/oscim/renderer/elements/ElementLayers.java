// Stand-in for the VTM library's ElementLayers: a list of buckets (a() = base, a(int) = line layer of a level, e() = clear); unordered, as nothing is drawn.
package org.oscim.renderer.elements;

import org.oscim.theme.styles.LineStyle;

public class ElementLayers {

	private RenderElement baseLayers;

	public RenderElement a() {
		return baseLayers;
	}

	public void a(RenderElement layers) {
		baseLayers = layers;
	}

	public LineLayer a(int level) {
		for (RenderElement e = baseLayers; e != null; e = e.next) {
			if (e.level == level) {
				return (LineLayer) e;
			}
		}
		LineLayer layer = new LineLayer(level);
		layer.next = baseLayers;
		baseLayers = layer;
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
