/*
 * Loads indoor map tiles for every building the map's indoor controller knows. For each building
 * it looks up a cached ITile by building id, active floor and tile. On a miss it has the
 * HttpEngine request the tile, builds an ITile from the returned stream and caches it. The ITile
 * then goes to the decoder together with the sink. One engine serves every query and is closed in
 * destroy.
 */
package com.jalbemex.map3d.ds;

import android.util.Log;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.decoder.IndoorTileDecoder;
import com.solrotro.data.model.ITile;
import com.solrotro.data.model.TileCache;

import java.io.IOException;
import java.io.InputStream;

import org.oscim.layers.tile.MapTile;
import org.oscim.map.Map;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.source.UrlTileDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * see {@link UrlTileDataSource}
 *
 */
public class IndoorOnlineTileDataSource implements ITileDataSource {
    static final Logger logger = LoggerFactory.getLogger(UrlTileDataSource.class);
    protected final IndoorTileDecoder decoder;
    protected final HttpEngine engine;
    protected final Map map;

    public IndoorOnlineTileDataSource(Map map , IndoorTileDecoder tileDecoder, HttpEngine httpEngine) {
        decoder = tileDecoder;
        engine = httpEngine;
        this.map = map;
    }

    @Override
    public void query(MapTile tile, ITileDataSink sink) {
			// nothing to load below zoom level 14
			if (tile.d < 14){
				sink.completed(ITileDataSink.QueryResult.SUCCESS);
				return ;
			}
        IndoorMapInfo[] infos = map.getIndoorMapController().getAll();
        Log.i("INDOOR_DEBUG", String.valueOf(infos.length));
        // Set once any building decodes. If none does, the sink is completed after the loop:
        // SUCCESS only when there were no buildings, FAILED otherwise.
        boolean decoded = false;
        for (IndoorMapInfo indoorMapInfo : infos) {
        	// getBuildId must parse as a long. This lookup sits outside the try, so a
        	// NumberFormatException propagates out of query.
        	ITile iTile = TileCache.getInstance().get(Long.parseLong(indoorMapInfo.getBuildId()), indoorMapInfo.getActivedFloor(), tile);
        	// download and cache the tile when it is not cached yet
        	if (iTile == null){
        	try {
                String floor = indoorMapInfo.getActivedFloor();
                engine.sendRequest(indoorMapInfo,tile);
                InputStream stream =  engine.read();
                iTile = new ITile(stream);
                TileCache.getInstance().put(Long.parseLong(indoorMapInfo.getBuildId()), floor, iTile, tile);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Label", String.valueOf(e.getMessage()));
                continue;
            }
			}
            try {
                decoder.decode(indoorMapInfo, tile, sink, iTile);
                decoded = true;
            } catch (IOException e) {
            		e.printStackTrace();
            }
		}
        // The decoder completes the tile; without any decoded building it is completed here.
        if (!decoded)
            sink.completed(infos.length == 0 ? ITileDataSink.QueryResult.SUCCESS : ITileDataSink.QueryResult.FAILED);
    }

    @Override
    public void destroy() {
        // With OkHttpEngine this call does nothing, because its close is empty.
        engine.close();
    }

}
