// Stand-in for the VTM library's MarkerRenderer: holds the layer's markers (a_4 = default symbol); nothing is drawn, so b() (update) has nothing to rebuild.
package org.oscim.layers.marker;

import java.util.ArrayList;
import java.util.List;

import org.oscim.renderer.LayerRenderer;

public class MarkerRenderer extends LayerRenderer {

	public final MarkerSymbol a_4;
	final List<MarkerItem> items = new ArrayList<MarkerItem>();

	MarkerRenderer(MarkerSymbol defaultSymbol) {
		a_4 = defaultSymbol;
	}

	synchronized void populate(List<MarkerItem> newItems) {
		items.clear();
		items.addAll(newItems);
	}

	public void b() {
	}
}
