// Stand-in for the VTM library's Layer: a map layer with its renderer (which draws nothing here).
package org.oscim.layers;

import org.oscim.map.Map;
import org.oscim.renderer.LayerRenderer;

public abstract class Layer {

	protected final Map mMap;
	protected LayerRenderer mRenderer;

	public Layer(Map map) {
		mMap = map;
	}

	public Map g() {
		return mMap;
	}

	public LayerRenderer getRenderer() {
		return mRenderer;
	}
}
