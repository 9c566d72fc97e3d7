/*
 * a(int) and a() read the items list directly. Plain points go straight into items, and search
 * results are filtered by the active floor when they are added. Navigation points sit in two
 * parallel lists and are copied into items only while their floor is active. Every change ends in
 * update().
 */
package com.jalbemex.map3d.layer;

import android.graphics.Bitmap;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.vmap.NavigatePoint;
import com.jalbemex.map3d.vmap.POI;

import java.util.ArrayList;
import java.util.List;

import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

/**
 * 用指定图片标注位置点、检索结果和导航起终点。检索结果与导航点只在其所在楼层显示。
 */
public class PoiLayer<Item extends MarkerItem> extends MarkerLayer<Item> {

	/**
	 * Holds everything the layer reports. Navigation markers appear here too, but only those on
	 * the active floor.
	 */
	protected final List<Item> items = new ArrayList<Item>();

	/** 导航点的标注及其楼层，切换楼层时由resetNavigatePoint重新筛选 */
	private final ArrayList<Item> navigateItems = new ArrayList<Item>();
	/**
	 * navigateFloors.get(i) is the floor of navigateItems.get(i). Both lists are appended to and
	 * cleared together, so their indexes stay aligned.
	 */
	private final ArrayList<String> navigateFloors = new ArrayList<String>();

	public PoiLayer(Map map) {
		super(map, null);
	}

	@Override
	protected Item a(int position) {
		return items.get(position);
	}

	@Override
	public int a() {
		return items.size();
	}

	public void addPoi(Bitmap bitmap, GeoPoint geoPoint) {
		// Added with no floor check, so this marker shows on every floor until removeAllPoi.
		items.add(createItem(bitmap, geoPoint));
		update();
	}

	public void addPoi(Bitmap bitmap, NavigatePoint point) {
		navigateItems.add(createItem(bitmap, point.toGeopoint(mMap)));
		navigateFloors.add(point.getFloor());
		resetNavigatePoint();
	}

	/**
	 * 只标注位于当前楼层(category)且已有位置的检索结果
	 */
	public void addPois(Bitmap bitmap, ArrayList<POI> pois) {
		for (POI poi : pois) {
			if (poi.getLocation() != null && isActiveFloor(poi.getCategory())) {
				items.add(createItem(bitmap, poi.getLocation()));
			}
		}
		update();
	}

	public void removeAllPoi() {
		items.clear();
		navigateItems.clear();
		navigateFloors.clear();
		update();
	}

	/**
	 * 按当前楼层重新显示导航点
	 */
	public void resetNavigatePoint() {
		// Every navigation marker is dropped first, so repeated calls never leave a marker in
		// items twice.
		items.removeAll(navigateItems);
		for (int i = 0; i < navigateItems.size(); i++) {
			if (isActiveFloor(navigateFloors.get(i))) {
				items.add(navigateItems.get(i));
			}
		}
		update();
	}

	@SuppressWarnings("unchecked")
	private Item createItem(Bitmap bitmap, GeoPoint geoPoint) {
		MarkerItem item = new MarkerItem(null, null, geoPoint);
		item.a(new MarkerSymbol(new AndroidBitmap(bitmap), MarkerItem.HotspotPlace.BOTTOM_CENTER));
		return (Item) item;
	}

	private boolean isActiveFloor(String floor) {
		IndoorMapInfo info = mMap.getIndoorMapController().getCurrentIndoorMapInfo();
		// With no current indoor map, nothing floor-bound is shown. Floor names compare
		// case-insensitively, so "f1" matches "F1".
		return info != null && info.getActivedFloor().equalsIgnoreCase(floor);
	}

	private void update() {
		c();
		mMarkerRenderer.b();
		mMap.c();
	}
}
