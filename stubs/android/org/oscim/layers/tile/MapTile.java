// Stand-in for the VTM library's MapTile: a tile of a tile layer with its load state and visibility (k).
package org.oscim.layers.tile;

import org.oscim.core.Tile;

public class MapTile extends Tile {

	static final int NONE = 0, LOADING = 1, READY = 2;

	public boolean k;
	int state = NONE;

	MapTile(int tileX, int tileY, byte zoomLevel) {
		super(tileX, tileY, zoomLevel);
	}

	long key() {
		return ((long) d << 56) | ((long) b << 28) | c;
	}
}
