// Stand-in for the VTM library's ElementRenderer: holds the element layers (h) built for a map position (f); c() (compile) has nothing to compile, as nothing is drawn. No GL.
package org.oscim.renderer;

import org.oscim.core.MapPosition;
import org.oscim.renderer.elements.ElementLayers;

public abstract class ElementRenderer extends LayerRenderer {

	protected final ElementLayers h = new ElementLayers();
	protected final MapPosition f = new MapPosition();

	protected void c() {
	}
}
