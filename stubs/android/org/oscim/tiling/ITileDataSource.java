// Stand-in for the VTM library's ITileDataSource: loads one tile into a sink (called on a loader thread).
package org.oscim.tiling;

import org.oscim.layers.tile.MapTile;

public interface ITileDataSource {

	void query(MapTile tile, ITileDataSink sink);

	void destroy();
}
