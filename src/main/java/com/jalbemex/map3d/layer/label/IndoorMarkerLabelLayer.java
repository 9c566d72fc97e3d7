/*
 * Turns the indoor POIs returned by the tile layer into tappable marker labels and decides which
 * of them fit on screen without crowding. updateLabels rebuilds the item list in three passes: it
 * keeps the previously shown POIs that still exist, adds new POIs that do not overlap them, and
 * forces in any selected uids. It then renders one bitmap per POI through a pool cached by uid.
 * Taps and long presses are hit-tested against those items, replace the shared selectedIds set,
 * are passed to the gesture listener and then trigger a rebuild. Search results also replace
 * selectedIds and move the camera to the first match.
 */
package com.jalbemex.map3d.layer.label;

import android.graphics.Paint;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.layer.IndoorPoiLayer;
import com.jalbemex.map3d.layer.IndoorVectorTileLayer;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.jalbemex.map3d.vmap.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.core.BoundingBox;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.event.Event;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.MapTile;
import org.oscim.layers.tile.TileManager;
import org.oscim.map.Map;
import org.oscim.map.Viewport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Layer that shows the indoor POIs as labels with an icon and a title.
 */
public class IndoorMarkerLabelLayer<Item extends LabelItem> extends
		IndoorPoiLayer implements GestureListener,
		TileManager.Listener, Map.UpdateListener {
	static final Logger logger = LoggerFactory
			.getLogger(ItemizedLayer.class);

	/**
	 * Callback for label gestures; the index is -1 and the item null when the touch hit no label.
	 */
	public interface OnItemGestureListener<T> {
		/**
		 * @param index
		 *            index of currently selected item
		 * @param item
		 *            currently selected item
		 * @return true if the event was handled
		 */
		boolean onItemSingleTapUp(int index, T item);

		/**
		 * @param index
		 *            index of currently selected item
		 * @param item
		 *            currently selected item
		 * @return true if the event was consumed
		 */
		boolean onItemLongPress(int index, T item);
	}

	protected final MarkerSymbol defaultSymbol;
	/**
	 * Marker items currently shown, cleared and refilled by each updateLabels; gesture indices are
	 * positions in this list.
	 */
	protected final List<Item> items;
	protected OnItemGestureListener<LabelItem> gestureListener;

	/**
	 * Scratch point reused for every item's projected position during hit-testing, so the loop
	 * allocates nothing per item.
	 */
	protected final Point labelPoint = new Point();

	private final Paint paint;
	final IndoorVectorTileLayer vectorTileLayer;

	/**
	 * Caches one rendered label per POI uid across rebuilds, so labels still on screen are not
	 * redrawn.
	 */
	private final MarkLabelPool labelPool;

	RoundRectLabelBuilder labelBuilder;

	/**
	 * Uids of selected POIs, which are shown even when they overlap other labels; writes and the
	 * checks in updateLabels lock the set itself.
	 */
	private HashSet<Object> selectedIds;

	@Override
	protected MarkerItem getMarkerItem(int i) {
		return getItem(i);
	}

	protected Item getItem(int i) {
		return items.get(i);
	}

	/**
	 * @param map
	 *            map reference
	 * @param defaultMarker
	 *            default MarkerSymbol
	 * @param vectorTileLayer
	 *            the layer that provides the POIs
	 * @param listener
	 *            gesture listener for the labels
	 *            在marklayer上再添加一个label层
	 */
	public IndoorMarkerLabelLayer(Map map, MarkerSymbol defaultMarker,
			IndoorVectorTileLayer vectorTileLayer,
			OnItemGestureListener<LabelItem> listener) {
		this(map, defaultMarker, vectorTileLayer, listener, 0);
	}

	public IndoorMarkerLabelLayer(Map map, MarkerSymbol defaultMarker,
			IndoorVectorTileLayer vectorTileLayer,
			OnItemGestureListener<LabelItem> listener, float offsetY) {
		super(map, defaultMarker, offsetY);
		this.defaultSymbol = defaultMarker;
		items = new ArrayList<Item>();
		this.gestureListener = listener;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.vectorTileLayer = vectorTileLayer;
		this.gestureListener = listener;
		vectorTileLayer.l().e.a(this);
		labelPool = new MarkLabelPool();
		labelBuilder = new RoundRectLabelBuilder();
		selectedIds = new HashSet<Object>();
		refreshMarkers();
	}

	/**
	 * @return the number of items in this layer.
	 */
	@Override
	public int size() {
		// maxCount caps how many items the renderer is told about; with the default
		// Integer.MAX_VALUE this is just the list size.
		return Math.min(items.size(), maxCount);
	}

	/**
	 * Pass update=false when adding many items, as updateLabels does, and refresh once at the end.
	 */
	public boolean addItem(Item item, boolean update) {
		boolean result = items.add(item);
		if (update)
			refreshMarkers();
		return result;
	}

	
	
	public interface ActiveItem {
		/**
		 * @param index
		 *            of activated item
		 * @return true if event is consumed
		 */
		boolean run(int index);
	}

	protected boolean dispatchSingleTap(int index, Item item) {
		return gestureListener.onItemSingleTapUp(index, item);
	}

	protected boolean dispatchLongPress(int index, Item item) {
		return gestureListener.onItemLongPress(index, item);
	}
	

	/**
	 * Hit-tests the touch against the items in list order and takes the first one whose symbol
	 * contains it, so earlier items win where labels overlap. It then replaces the selection with
	 * that item's uid or clears it, runs the task with the index or -1, and rebuilds the labels
	 * only when something changed. Returns the task's result.
	 */
	protected boolean dispatchGesture(MotionEvent e, ActiveItem task) {
		int numItems = items.size();
		if (numItems == 0)
			return false;

		// touch coordinates relative to center of screen
		int x = (int) e.b() - mMap.a() / 2;
		int y = (int) e.c() - mMap.b() / 2;

		int found = -1;
		Viewport v = mMap.viewport();
		BoundingBox bbox = v.a(256);

		for (int i = 0; i < numItems; i++) {
			LabelItem item = items.get(i);
			if (!bbox.a(item.f))
				continue;

			v.a(item.b(), labelPoint);
			float itemX = (float) (x - labelPoint.a);
			// Signs differ: x is touch minus label and y is label minus touch; for example, a
			// touch at (5, 20) and a label at (0, 30) give itemX 5 and itemY 10.
			float itemY = (float) (labelPoint.b - y);

			MarkerSymbol symbol = item.c();
			// Items without their own symbol are tested against the layer's default symbol.
			if (symbol == null)
				symbol = defaultSymbol;

			if (symbol.a(itemX, itemY)) {
				found = i;
				break;
			}
		}

		// A redraw is needed when a label was hit or when a miss clears a non-empty selection; a
		// miss with nothing selected changes nothing.
		boolean change = found < 0 && !selectedIds.isEmpty() || found >= 0;

		synchronized (selectedIds) {
			selectedIds.clear();
			if (found >= 0) {
				selectedIds.add(items.get(found).a());
			}
		}
		// The task reads items by the found index, so it runs before updateLabels rebuilds them.
		boolean consumed = task.run(found);
		if (change) {
			updateLabels();
			mMarkerRenderer.b();
			mMap.c();
		}

		return consumed;
	}

	private final ActiveItem tapAction = new ActiveItem() {
		@Override
		public boolean run(int index) {
			// Without a listener the tap is reported as not consumed; a miss is forwarded with a
			// null item.
			return gestureListener == null ? false : index < 0
					|| index > (items.size() - 1) ? dispatchSingleTap(index,
					null) : dispatchSingleTap(index, items.get(index));
		}
	};

	private final ActiveItem longPressAction = new ActiveItem() {
		@Override
		public boolean run(int index) {
			if (gestureListener == null)
				return false;

			LabelItem item = null;
			if (index > -1)
				item = items.get(index);

			return dispatchLongPress(index, (Item) item);
		}
	};

	@Override
	public boolean onGesture(Gesture g, MotionEvent e) {
		// Only taps and long presses are handled; every other gesture is reported as not consumed.
		if (g instanceof Gesture.Tap)
			return dispatchGesture(e, tapAction);

		if (g instanceof Gesture.LongPress)
			return dispatchGesture(e, longPressAction);

		return false;
	}

	@Override
	public void onMapEvent(Event e, MapPosition mapPosition) {
		if (e == Map.f
				|| e == Map.d) {
			updateLabels();
		} 
	}
	
	// returns true when the two labels are too close to each other on screen
	private boolean labelsOverlap(IndoorPoi one,IndoorPoi other)
	{
		boolean overlap = true;
		Point p1 = new Point();
		Point p2 = new Point();
		mMap.viewport().a(one.getPoint(), p1);
		mMap.viewport().a(other.getPoint(), p2);
		int dx = (int) Math.abs(p1.a() - p2.a());
		int dy = (int) Math.abs(p1.b() - p2.b());
		// With both titles, the labels clear each other once dx reaches 25 px per average title
		// character plus 60, or once dy reaches 60. For example, titles of 4 and 6 characters need
		// dx >= (10/2)*25+60 = 185. Integer division floors odd sums: 3 and 4 characters give
		// 3*25+60 = 135. If either title is missing, a fixed 96 px in either direction is enough.
		if (one.getTitle() != null && other.getTitle() != null) {
			if (dx >= (one.getTitle().length() + other.getTitle().length())
					/ 2 * 25 + 60 || dy >= 60) {
				overlap = false;
			}
		} else if (dx >= 96 || dy >= 96) {
			overlap = false;
		}
		return overlap;
	}
	
	/**
	 * POIs shown by the last updateLabels. They are kept between calls so that labels already on
	 * screen take priority over new ones.
	 */
	ArrayList<IndoorPoi> visiblePois = new ArrayList<IndoorPoi>();
	
	@Override
	public void onTileManagerEvent(Event e, MapTile tile) {

		if (e == TileManager.b) {
			if (tile.k)
				updateLabels();
		} else if (e == TileManager.c) {

		}
	}

	/**
	 * Rebuilds the items from the POIs for the current level, then renders them. Always returns
	 * true. When the level is under 15, or when getPois returns nothing, the list is emptied and
	 * every label disappears. The level passed to getPois is capped at 17, so higher levels reuse
	 * the same POI set.
	 */
	public boolean updateLabels() {
		items.clear();
		if (mMap.h().a() < 15) {
			visiblePois.clear();
			refreshMarkers();
			mMarkerRenderer.b();
			return true;
		}

		BoundingBox bounds = mMap.viewport().a(128);
		int z = mMap.h().a();
		if (z > 17) {
			z = 17;
		}
		IndoorPoi[] pois = vectorTileLayer.getPois(z);
		if (pois == null || pois.length <= 0) {
			visiblePois.clear();
			refreshMarkers();
			mMarkerRenderer.b();
			return true;
		}
		final ArrayList<IndoorPoi> labels = new ArrayList<IndoorPoi>();
		// keep the visible POIs that are still in the current POI list
		// and do not overlap an already kept one
		for (IndoorPoi poi : visiblePois) {
			if (!bounds.a(poi.geoPoint)) {
				continue;
			}
			// A previously shown POI survives only if a POI with an equal uid is in the current
			// set.
			boolean stillActive = false;
			for (IndoorPoi pi : pois) {
				if (poi.getUid().equals(pi.getUid())) {
					stillActive = true;
					break;
				}
			}
			if (!stillActive) {
				continue;
			}
			boolean allow = true;
			for (int i = 0; i < labels.size(); i++) {
				// make sure we can display the site, if not skip.
				if (labelsOverlap(poi, labels.get(i))) {
					allow = false;
					break;
				}
			}
			if (allow) {
				labels.add(poi);
			}
		}
		
		// Survivors seed visiblePois, so in the next pass new POIs must avoid them and never
		// displace them.
		visiblePois.clear();
		visiblePois.addAll(labels);

		// scan all POIs in view and add those that do not overlap
		// a visible label.
		for (IndoorPoi poi : pois) {
			if (!bounds.a(poi.geoPoint)) {
				continue;
			}

			boolean add = true;
			for (int i = 0; i < visiblePois.size(); i++) {
				if (!bounds.a(visiblePois.get(i).geoPoint)) {
					continue;
				}
				if (labelsOverlap(poi, visiblePois.get(i))) {
					add = false;
					break;
				}
			}
			if (add) {
				visiblePois.add(poi);
			}
		}
		
		// selected POIs are always shown
		for (IndoorPoi poi : pois) {
			if (!bounds.a(poi.geoPoint)) {
				continue;
			}
			
			// Selected POIs are added even if they overlap; contains uses IndoorPoi equality, so a
			// POI already in the list is not added twice.
			synchronized (selectedIds) {
				if(selectedIds.contains(poi.getUid()) && !visiblePois.contains(poi)){
					visiblePois.add(poi);
				}
			}
		}

		// Sorting by IndoorPoi's natural order fixes the item order, and with it which label wins
		// a tap where labels overlap.
		Collections.sort(visiblePois);
		// Marks every cached label unused; getLabel marks the ones still needed, and removeUnused
		// recycles the rest, so removeUnused must run after all getLabel calls.
		labelPool.setAllUsed(false);
		// create labels
		for (int i = 0; i < visiblePois.size(); i++) {
			IndoorPoi poi = visiblePois.get(i);
			int clazz = poi.mClass;
			// mClass serves as the icon id, and style 0 is always requested here, so a cached
			// label for the same uid is reused. POIs with blank titles get null and produce no
			// item.
			MarkLabel label = labelPool.getLabel(poi.getTitle(),
					poi.getUid(), clazz, 0);
			if (label == null) {
				continue;
			}
			if (!label.isValid()) {
				continue;
			}
			LabelItem markerItem = new LabelItem(poi);
			// The label bitmap is anchored at its bottom centre to the POI's point.
			markerItem.a(new MarkerSymbol(label.bitmap, MarkerItem.HotspotPlace.BOTTOM_CENTER));
			addItem((Item) markerItem, false);
		}
		// One refresh for the whole batch, since every addItem above skipped it.
		refreshMarkers();
		mMarkerRenderer.b();
		// Bitmaps of POIs not shown this round are recycled only after the new items are in place.
		labelPool.removeUnused();
		return true;
	
	}
	

	/**
	 * A rendered label bitmap with the inputs it was drawn from; used is the flag MarkLabelPool
	 * clears and sets on each rebuild.
	 */
	class MarkLabel {
		Object key;
		String text;
		AndroidBitmap bitmap;
		int iconId;
		boolean used = false;
		int style;

		public MarkLabel(String text, Object key, int iconId, int style) {
			update(text, key, iconId, style);
		}

		public MarkLabel(String text, Object key, int iconId) {
			this(text, key, iconId, 0);
		}

		/**
		 * Recycles any previous bitmap before drawing the new one, and marks the label used.
		 */
		public void update(String text, Object key, int icon, int style) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = createBitmap(text, key, icon, style);
			this.text = text;
			this.key = key;
			this.iconId = icon;
			used = true;
			this.style = style;
		}

		public boolean isValid() {
			// A label is drawable only with a bitmap, non-empty text and the used flag set in this
			// round.
			return bitmap != null && used && text != null && text.length() > 0;
		}

		public void setUsed(boolean used) {
			this.used = used;
		}

		public boolean isUsed() {
			return used;
		}

		public void recycle() {
			if (this.bitmap != null) {
				this.bitmap.recycle();
			}
		}

		private AndroidBitmap createBitmap(String text, Object key, int icon,
				int style) {
			return new AndroidBitmap(labelBuilder.createLabelBitmap(icon,
					text, style));
		}

	}

	/**
	 * Maps POI uid to MarkLabel. getLabel builds a new label only when the uid is new or the style
	 * differs; a changed title or icon with the same style keeps the old bitmap.
	 */
	class MarkLabelPool {
		private HashMap<Object, MarkLabel> labels =
				new HashMap<Object, MarkLabel>(100);

		public MarkLabelPool() {
		}

		public void setAllUsed(boolean used) {
			for (Object key : labels.keySet()) {
				labels.get(key).setUsed(used);
			}
		}

		public MarkLabel getLabel(String text, Object key, int icon, int style) {
			// Null, empty or whitespace-only titles get no label at all.
			if (text == null || text.trim().length() <= 0) {
				return null;
			}
			MarkLabel label = labels.get(key);
			if (label == null || label.style != style) {
				label = new MarkLabel(text, key, icon, style);
				labels.put(key, label);
				label.setUsed(true);
			} else {
				label.setUsed(true);
			}
			return label;
		}

		/**
		 * Removes entries through the key-set iterator so the map can shrink during the loop,
		 * recycling each dropped bitmap first.
		 */
		public void removeUnused() {
			Set<Object> keys = labels.keySet();
			Iterator<Object> iterator = keys.iterator();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				MarkLabel label = labels.get(key);
				if (!label.isUsed()) {
					label.recycle();
					iterator.remove();
					labels.remove(key);
				}
			}
		}
	}

	/**
	 * Upper bound on the count reported by size; it can be lowered from a subclass.
	 */
	protected int maxCount = Integer.MAX_VALUE;

	@Override
	public void onPoiQueryFinished(ArrayList poiList) {
		IndoorMapInfo mapInfo = mMap.getIndoorMapController().getCurrentIndoorMapInfo();
		synchronized(selectedIds)
		{
			selectedIds.clear();
			for(POI poi : (ArrayList<POI>)poiList)
			{
				if(poi.getCategory().equals(mapInfo.getActivedFloor().toUpperCase()))
				{
					String uid = poi.getName() + poi.getCategory() + poi.getId();
					selectedIds.add(uid.toUpperCase());
				}
			}
		}
		
		updateLabels();
		mMarkerRenderer.b();
		
		for(int i = 0 ;i < poiList.size(); ++i){
			if(!((POI)poiList.get(i)).getCategory().equals(mapInfo.getActivedFloor().toUpperCase())){
				continue;
			}
			
			double w = ((POI)poiList.get(i)).getRank();
			double r = ((POI)poiList.get(i)).getScore();
			MapPosition mp = new MapPosition();
			// Starting from the current position leaves every field other than location, zoom,
			// tilt and bearing unchanged.
			mMap.viewport().getMapPosition(mp);
			mp.setPosition(((POI)poiList.get(i)).getLocation());
			mp.setZoomLevel(18);
			mp.setTilt(60);
			mp.setBearing(0);
			mMap.animator().animateTo(1000, mp);
			break;			
		}	
	}
	
	/**
	 * Applies the same selection and camera steps as onPoiQueryFinished to a typed list.
	 */
	public void showPoiResults(ArrayList<POI> poiList){
		IndoorMapInfo mapInfo = mMap.getIndoorMapController().getCurrentIndoorMapInfo();
		synchronized(selectedIds)
		{
			selectedIds.clear();
			for(POI poi : poiList)
			{
				if(poi.getCategory().equals(mapInfo.getActivedFloor().toUpperCase()))
				{
					String uid = poi.getName() + poi.getCategory() + poi.getId();
					selectedIds.add(uid.toUpperCase());
				}
			}
		}
		
		updateLabels();
		mMarkerRenderer.b();

		for(int i = 0 ;i < poiList.size(); ++i){
			if(!poiList.get(i).getCategory().equals(mapInfo.getActivedFloor().toUpperCase())){
				continue;
			}
			
			double w = poiList.get(i).getRank();
			double r = poiList.get(i).getScore();
			MapPosition mp = new MapPosition();
			mMap.viewport().getMapPosition(mp);
			mp.setPosition(poiList.get(i).getLocation());
			mp.setZoomLevel(18);
			mp.setTilt(60);
			mp.setBearing(0);
			mMap.animator().animateTo(1000, mp);
			break;			
		}	
	}

	@Override
	public void onPoiQueryFailed(String message) {
		
	}


}
