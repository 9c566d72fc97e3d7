/*
 * Wraps an IndoorPoi as a marker item that reports the POI's uid and point and holds the label
 * symbol the layer assigns.
 */
package com.jalbemex.map3d.layer.label;

import com.jalbemex.map3d.layer.build.IndoorPoi;

import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;

/**
 * Marker item that shows an {@link IndoorPoi}.
 */
public class LabelItem extends MarkerItem {
	
	protected MarkerSymbol symbol;
	protected final IndoorPoi poi;

	public LabelItem(IndoorPoi poi) {
		super(poi.getTitle(), poi.getSnippet(), poi.getPoint());
		this.poi = poi;
	}

	@Override
	public Object a() {
		// This uid is what the label layer stores in selectedIds after a tap.
		return poi.getUid();
	}

	@Override
	public GeoPoint b() {
		return poi.getPoint();
	}
	

	@Override
	public MarkerSymbol c() {
		return symbol;
	}
	
	@Override
	public void a(MarkerSymbol markerSymbol) {
		this.symbol = markerSymbol;
	}

	
	
	/**
	 * 对应的IndoorPoi
	 */
	public IndoorPoi getPoi() {
		return poi;
	}
}
