/*
 * Contract for turning a building's ITile into elements for a sink. decode may throw IOException.
 */
package com.jalbemex.map3d.decoder;

import com.jalbemex.map3d.IndoorMapInfo;
import com.solrotro.data.model.ITile;

import java.io.IOException;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileDataSink;

/**
 * 将一个建筑的室内瓦片数据转为地图要素交给sink
 */
public interface IndoorTileDecoder {

	void decode(IndoorMapInfo indoorMapInfo, Tile tile, ITileDataSink sink, ITile iTile)
			throws IOException;
}
