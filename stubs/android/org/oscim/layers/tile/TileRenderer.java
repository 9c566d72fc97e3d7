// Stand-in for the VTM library's TileRenderer: holds the loaded tiles in view on each frame; b() (clearTiles) drops them. Draws nothing.
package org.oscim.layers.tile;

import java.util.ArrayList;
import java.util.List;

import org.oscim.renderer.GLViewport;
import org.oscim.renderer.LayerRenderer;

public class TileRenderer extends LayerRenderer {

	private final TileManager mTileManager;
	private List<MapTile> mDrawTiles = new ArrayList<MapTile>();

	public TileRenderer(TileManager tileManager) {
		mTileManager = tileManager;
	}

	@Override
	public synchronized void a(GLViewport v) {
		mDrawTiles = mTileManager.visibleTiles();
	}

	public synchronized void b() {
		mDrawTiles = new ArrayList<MapTile>();
	}
}
