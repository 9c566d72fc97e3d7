// Stand-in for the VTM library's TileLoader: a loader thread that asks the data source for queued tiles; the elements it is sent are not kept, as nothing is drawn.
package org.oscim.layers.tile;

import org.oscim.core.MapElement;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.utils.PausableThread;

public class TileLoader extends PausableThread implements ITileDataSink {

	private final TileManager mTileManager;
	private final ITileDataSource mTileDataSource;
	private MapTile mTile;

	public TileLoader(TileManager tileManager, ITileDataSource dataSource) {
		mTileManager = tileManager;
		mTileDataSource = dataSource;
	}

	@Override
	protected void a() throws InterruptedException {
		MapTile tile = mTileManager.getTileJob();
		if (tile == null) {
			return;
		}
		mTile = tile;
		try {
			mTileDataSource.query(tile, this);
		} catch (RuntimeException e) {
			e.printStackTrace();
			completed(QueryResult.FAILED);
		}
	}

	@Override
	protected String b() {
		return "TileLoader";
	}

	@Override
	protected boolean c() {
		return mTileManager.hasTileJobs();
	}

	@Override
	public void process(MapElement element) {
	}

	@Override
	public void completed(QueryResult result) {
		if (mTile == null) {
			return;
		}
		mTileManager.jobCompleted(mTile, result == QueryResult.SUCCESS);
		mTile = null;
	}
}
