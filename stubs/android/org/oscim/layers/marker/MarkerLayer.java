// Stand-in for the VTM library's MarkerLayer: items come from the subclass (a(int)/a() or getMarkerItem(int)/size()); c() and refreshMarkers() hand them to the renderer.
package org.oscim.layers.marker;

import java.util.ArrayList;
import java.util.List;

import org.oscim.layers.Layer;
import org.oscim.map.Map;

public abstract class MarkerLayer<Item extends MarkerItem> extends Layer {

	protected final MarkerRenderer mMarkerRenderer;

	public MarkerLayer(Map map, MarkerSymbol defaultSymbol) {
		super(map);
		mMarkerRenderer = new MarkerRenderer(defaultSymbol);
		mRenderer = mMarkerRenderer;
	}

	public MarkerLayer(Map map, MarkerSymbol defaultSymbol, float scale) {
		this(map, defaultSymbol);
	}

	@SuppressWarnings("unchecked")
	protected Item a(int index) {
		return (Item) getMarkerItem(index);
	}

	public int a() {
		return size();
	}

	protected MarkerItem getMarkerItem(int index) {
		return a(index);
	}

	public int size() {
		return a();
	}

	public void c() {
		int n = size();
		List<MarkerItem> items = new ArrayList<MarkerItem>(n);
		for (int i = 0; i < n; i++) {
			items.add(getMarkerItem(i));
		}
		mMarkerRenderer.populate(items);
	}

	public void refreshMarkers() {
		c();
	}
}
