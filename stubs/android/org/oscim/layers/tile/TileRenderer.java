// Stand-in for the VTM library's TileRenderer: draws nothing, so b() (clearTiles) has no tiles to drop.
package org.oscim.layers.tile;

import org.oscim.renderer.LayerRenderer;

public class TileRenderer extends LayerRenderer {

	public void b() {
	}
}
