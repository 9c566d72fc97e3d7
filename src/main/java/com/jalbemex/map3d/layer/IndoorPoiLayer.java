/*
 * Abstract marker layer whose items are LabelItem subclasses and which also implements the query
 * tool's PoiQueryCallback; both constructors only pass the map, default marker and optional scale
 * to MarkerLayer.
 */
package com.jalbemex.map3d.layer;

import com.jalbemex.map3d.layer.label.LabelItem;
import com.jalbemex.map3d.network.IndoorPoiQueryTool;

import org.oscim.layers.marker.MarkerLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

public abstract class IndoorPoiLayer<Item extends LabelItem>
        extends MarkerLayer<Item> implements IndoorPoiQueryTool.PoiQueryCallback {
    public IndoorPoiLayer(Map map, MarkerSymbol defaultMarker) {
        super(map, defaultMarker);
    }

    public IndoorPoiLayer(Map map, MarkerSymbol defaultMarker, float scale) {
        super(map,defaultMarker,scale);
    }
}
