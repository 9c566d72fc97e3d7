/*
 * Decodes an indoor tile by passing the tile, its sink and its ITile to one IndoorDataDispatcher,
 * built from the layer given at construction. The dispatcher does all the work, and indoorMapInfo
 * is not passed on to it.
 */
package com.jalbemex.map3d.decoder;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.ds.IndoorDataDispatcher;
import com.jalbemex.map3d.layer.IndoorVectorTileLayer;
import com.solrotro.data.model.ITile;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileDataSink;

/**
 * 解码.itile瓦片：要素由IndoorDataDispatcher分发，POI登记到图层，完成后由其通知sink
 */
public class ITileFileDecoder implements IndoorTileDecoder {

	private final IndoorDataDispatcher dispatcher;

	public ITileFileDecoder(IndoorVectorTileLayer layer) {
		dispatcher = new IndoorDataDispatcher(layer);
	}

	@Override
	public void decode(IndoorMapInfo indoorMapInfo, Tile tile, ITileDataSink sink, ITile iTile) {
		dispatcher.dispatch(tile, sink, iTile);
	}
}
