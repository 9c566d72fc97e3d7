/*
 * Concrete indoor tile source. Each of its data sources decodes with an ITileFileDecoder bound to
 * the given layer and downloads through an engine from createEngine.
 */
package com.jalbemex.map3d.ds;

import com.jalbemex.map3d.decoder.ITileFileDecoder;
import com.jalbemex.map3d.layer.IndoorVectorTileLayer;

import org.oscim.map.Map;
import org.oscim.tiling.ITileDataSource;

public class RTMTileSource extends IndoorOnlineTileSource {

    private final IndoorVectorTileLayer layer;
    private final Map map;
    public RTMTileSource(IndoorVectorTileLayer layer , Map map , String baseUrl) {
        super(baseUrl);
        this.layer = layer;
        this.map = map;
    }

    @Override
    public ITileDataSource a() {
        // Each call builds a fresh decoder and a fresh engine from createEngine.
        return new IndoorOnlineTileDataSource(map,new ITileFileDecoder(layer), createEngine());
    }



}
