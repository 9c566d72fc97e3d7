// Stand-in for the VTM library's TileManager: finds the tiles in view at the current zoom, queues them for the loaders and reports loaded (b) and removed (c) tiles on the main thread.
package org.oscim.layers.tile;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.oscim.core.BoundingBox;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.EventDispatcher;
import org.oscim.event.EventListener;
import org.oscim.map.Map;

public class TileManager {

	public interface Listener extends EventListener {
		void onTileManagerEvent(Event e, MapTile tile);
	}

	public static final Event b = new Event();
	public static final Event c = new Event();

	public final EventDispatcher<Listener, MapTile> e = new EventDispatcher<Listener, MapTile>() {
		@Override
		public void a(Listener listener, Event event, MapTile tile) {
			listener.onTileManagerEvent(event, tile);
		}
	};

	private final Map mMap;
	private final int mMinZoom, mMaxZoom, mCacheLimit;
	private final LinkedHashMap<Long, MapTile> mTiles = new LinkedHashMap<Long, MapTile>();
	private final ArrayList<MapTile> mJobs = new ArrayList<MapTile>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public TileManager(Map map, int minZoom, int maxZoom, int cacheLimit) {
		mMap = map;
		mMinZoom = minZoom;
		mMaxZoom = maxZoom;
		mCacheLimit = cacheLimit;
	}

	public synchronized void a() {
		mTiles.clear();
		mJobs.clear();
	}

	public boolean a(MapPosition pos) {
		if (mMap.a() == 0 || mMap.b() == 0) {
			return false;
		}
		int z = Math.max(mMinZoom, Math.min(mMaxZoom, pos.f));
		int n = 1 << z;
		BoundingBox box = mMap.viewport().a();
		int x1 = tileIndex(org.oscim.core.a.c(box.getMinLongitude()), n);
		int x2 = tileIndex(org.oscim.core.a.c(box.getMaxLongitude()), n);
		int y1 = tileIndex(org.oscim.core.a.a(box.getMaxLatitude()), n);
		int y2 = tileIndex(org.oscim.core.a.a(box.getMinLatitude()), n);
		List<MapTile> removed = new ArrayList<MapTile>();
		boolean queued;
		synchronized (this) {
			for (MapTile t : mJobs) {
				t.state = MapTile.NONE;
			}
			mJobs.clear();
			for (MapTile t : mTiles.values()) {
				t.k = false;
			}
			for (int y = y1; y <= y2; y++) {
				for (int x = x1; x <= x2; x++) {
					MapTile t = new MapTile(x, y, (byte) z);
					MapTile cached = mTiles.get(t.key());
					if (cached == null) {
						mTiles.put(t.key(), t);
					} else {
						t = cached;
					}
					t.k = true;
					if (t.state == MapTile.NONE) {
						t.state = MapTile.LOADING;
						// Jobs are queued row by row from the top-left tile; VTM sorts its jobs so
						// the tiles nearest the view centre load first.
						mJobs.add(t);
					}
				}
			}
			// Tiles are evicted in insertion order, oldest first; VTM's cache limit instead drops
			// the tiles farthest from the view centre.
			Iterator<MapTile> it = mTiles.values().iterator();
			while (mTiles.size() > mCacheLimit && it.hasNext()) {
				MapTile t = it.next();
				if (!t.k && t.state != MapTile.LOADING) {
					it.remove();
					removed.add(t);
				}
			}
			queued = !mJobs.isEmpty();
		}
		for (MapTile t : removed) {
			e.a(c, t);
		}
		return queued;
	}

	private static int tileIndex(double v, int n) {
		return Math.max(0, Math.min(n - 1, (int) Math.floor(v * n)));
	}

	synchronized MapTile getTileJob() {
		return mJobs.isEmpty() ? null : mJobs.remove(0);
	}

	synchronized boolean hasTileJobs() {
		return !mJobs.isEmpty();
	}

	void jobCompleted(final MapTile tile, final boolean success) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (TileManager.this) {
					if (mTiles.get(tile.key()) != tile) {
						return;
					}
					tile.state = success ? MapTile.READY : MapTile.NONE;
				}
				if (success) {
					e.a(b, tile);
				}
				mMap.c();
			}
		});
	}
}
