// Stand-in for the VTM library's ITileDataSink: receives a tile's elements, then one completed() per query.
package org.oscim.tiling;

import org.oscim.core.MapElement;

public interface ITileDataSink {

	enum QueryResult {
		/**
		 * VTM's QueryResult also has TILE_NOT_FOUND and DELAYED.
		 */
		SUCCESS, FAILED
	}

	void process(MapElement element);

	void completed(QueryResult result);
}
