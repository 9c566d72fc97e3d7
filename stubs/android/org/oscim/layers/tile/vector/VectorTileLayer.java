// Stand-in for the VTM library's VectorTileLayer: a tile layer whose loader threads (count a()) query the tile source's data sources on map events.
package org.oscim.layers.tile.vector;

import java.util.ArrayList;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.layers.Layer;
import org.oscim.layers.tile.TileLoader;
import org.oscim.layers.tile.TileManager;
import org.oscim.layers.tile.TileRenderer;
import org.oscim.map.Map;
import org.oscim.theme.IRenderTheme;
import org.oscim.tiling.TileSource;

public class VectorTileLayer extends Layer implements Map.UpdateListener {

	protected final TileManager d;
	private final ArrayList<TileLoader> mLoaders = new ArrayList<TileLoader>();

	public VectorTileLayer(Map map, int minZoom, int maxZoom, int cacheLimit) {
		super(map);
		d = new TileManager(map, minZoom, maxZoom, cacheLimit);
		mRenderer = new TileRenderer();
	}

	/** Set once, when the layer is made. */
	public void a(TileSource tileSource) {
		// The source is never opened here, since b() is not called; VTM's setTileSource opens it
		// first and gives up if that fails.
		for (int i = 0; i < a(); i++) {
			TileLoader loader = new TileLoader(d, tileSource.a());
			mLoaders.add(loader);
			loader.start();
		}
	}

	/** The theme only styles what is drawn, and nothing is. */
	public void setRenderTheme(IRenderTheme theme) {
	}

	protected int a() {
		return 4;
	}

	protected TileRenderer i() {
		return (TileRenderer) mRenderer;
	}

	protected void j() {
		for (TileLoader loader : mLoaders) {
			loader.awaken();
		}
	}

	public TileManager l() {
		return d;
	}

	@Override
	public void onMapEvent(Event e, MapPosition mapPosition) {
		if (e == Map.e) {
			d.a();
		}
		if (d.a(mapPosition)) {
			j();
		}
	}
}
