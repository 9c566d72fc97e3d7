package com.jalbemex.map3d.layer;

import com.jalbemex.map3d.IndoorMapInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.oscim.core.BoundingBox;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.event.Event;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;
import org.oscim.map.b;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows one marker per indoor map, at its envelope centre, only while zoom is below 14. Every map
 * event rebuilds the markers.
 */
public class IndoorBuildLayer<Item extends MarkerItem> extends MarkerLayer<Item>
implements GestureListener, Map.UpdateListener{
    static final Logger LOG = LoggerFactory.getLogger(IndoorBuildLayer.class);

    protected final Point tmpPoint = new Point();

    protected int maxItems = Integer.MAX_VALUE;

    public interface ActiveItem {
        /**
         * Called on gesture over item
         *
         * @param index of the MarkerItem inside collection
         * @return true if handled.
         */
        boolean run(int index);
    }

    protected final List<Item> items;
    protected OnItemGestureListener<Item> gestureListener;

    /**
     * Receive taps and longpress on marker items.
     */
    public interface OnItemGestureListener<Item> {
        /**
         * Called on item tap event
         *
         * @param index of the item that was tapped
         * @param item that was tapped
         * @return true if event was handled
         */
        boolean onItemSingleTapUp(int index, Item item);

        /**
         * Called on item long press event
         *
         * @param index of the item that was pressed
         * @param item that was pressed
         * @return true if event was handled
         */
        boolean onItemLongPress(int index, Item item);
    }

    /**
     * Creates a new layer
     *
     * @param map the map
     * @param items initial items
     * @param marker the default marker
     * @param listener tap listener
     */
    public IndoorBuildLayer(Map map, List<Item> items, MarkerSymbol marker,
                            OnItemGestureListener<Item> listener) {
        super(map, marker);
        this.items = items;
        this.gestureListener = listener;
        // The given list is kept by reference, so later direct changes to it also need c().
        c();
    }

    /**
     * Creates a new layer
     *
     * @param map the map
     * @param marker the default marker
     */
    public IndoorBuildLayer(Map map, MarkerSymbol marker) {
        this(map, new ArrayList<Item>(), marker, null);
    }

    /**
     * Sets tap listener.
     *
     * @param listener the listener
     */
    public void setGestureListener(OnItemGestureListener<Item> listener) {
        gestureListener = listener;
    }

    @Override
    protected Item a(int position) {
        return items.get(position);
    }

    @Override
    public int a() {
        // The number of items drawn is capped at maxItems.
        return Math.min(items.size(), maxItems);
    }

    /**
     * Add a marker-item to the end of the list and update corresponding data
     * structures.
     *
     * @param item
     *        the MarkerItem to add
     * @return true if successful
     */
    public boolean addItem(Item item) {
        // c() runs after every single add, so adding in a loop updates the layer once per item.
        boolean result = items.add(item);
        c();
        return result;
    }

    /**
     * Remove all items and update corresponding data structures.
     *
     * @param redraw
     *        whether to update the layer to show changes
     */
    public void clear(boolean redraw) {
        // Without redraw, the cleared list stays on screen until the next c().
        items.clear();

        if (redraw) {
            c();
        }
    }

    /**
     * Called on tap event on item.
     *
     * @param index
     *            of the item
     * @param item
     *            that was tapped
     * @return true if event was consumed.
     */
    protected boolean onSingleTap(int index, Item item) {
        // Requires a non-null gestureListener. tapAction and longPressAction check this before
        // calling.
        return gestureListener.onItemSingleTapUp(index, item);
    }

    /**
     * Called on long press event on item.
     *
     * @param index
     *            of the item
     * @param item
     *            that was pressed
     * @return true if event was consumed.
     */
    protected boolean onLongPress(int index, Item item) {
        return gestureListener.onItemLongPress(index, item);
    }

    private final ActiveItem tapAction = new ActiveItem() {
        @Override
        public boolean run(int index) {
            return gestureListener == null ? false : onSingleTap(index, items.get(index));
        }
    };

    private final ActiveItem longPressAction = new ActiveItem() {
        @Override
        public boolean run(int index) {
            return gestureListener == null ? false : onLongPress(index, items.get(index));
        }
    };

    //检测MarkerLayer中点击的marker
    protected boolean dispatchItemGesture(MotionEvent e, ActiveItem task) {
        // Tap coordinates are made relative to the screen centre to match the projected marker
        // points. Items outside the bounding box are skipped. Once any symbol contains the tap,
        // the nearest-within-50 fallback stops being tracked. The fallback uses squared distance,
        // so the limit is 2500.
        int size = items.size();
        if (size == 0)
            return false;

        int x = (int) e.b() - mMap.a() / 2;
        int y = (int) e.c() - mMap.b() / 2;

        Point p = tmpPoint;
        //视图
        b v = mMap.viewport();

        BoundingBox bbox = v.a(128);

        //最接近于点击的矩形marker
        int closest = -1;
        double minDist = 50 * 50;

        // check if a marker was hit
        //如果点击到Marker的有边框，则取y值更大（即下方）的那个marker
        int selected = -1;
        double maxY = -Double.MAX_VALUE;

        for (int i = 0; i < size; i++) {
            MarkerItem item = items.get(i);

            if (!bbox.a(item.f))
                continue;

            v.a(item.b(), p);

            float dx = (float) (p.a - x);
            float dy = (float) (p.b - y);

            MarkerSymbol symbol = item.c();

            // An item without its own symbol is hit-tested with the renderer's default symbol.
            if(symbol==null){
                symbol=mMarkerRenderer.a_4;
            }
            if (symbol.a(dx, dy)) {
                //选取y值最大的图标
                if(p.b>maxY){
                    maxY=p.b;
                    selected=i;
                }
            }
            //当没有marker中点包含点击点时，选取距离点击处最近的框
            if(selected <0){
                double dist=(dx * dx + dy * dy);
                if(dist>minDist){
                    continue;
                }
                closest = i;
                minDist = dist;
            }
        }


        // The renderer and map are updated only when the task handles the gesture. An unhandled
        // gesture returns false, so other listeners still receive it.
        if (selected >= 0) {
            if (task.run(selected)) {
                mMarkerRenderer.b();
                mMap.c();
                return true;
            }
        } else if (closest >= 0) {
            if (task.run(closest)) {
                mMarkerRenderer.b();
                mMap.c();
                return true;
            }
        }

        return false;
    }

    /*
     * GestureListener
     */

    @Override
    public boolean onGesture(Gesture g, MotionEvent e) {
        if (g instanceof Gesture.Tap)
            return dispatchItemGesture(e, tapAction);

        if (g instanceof Gesture.LongPress)
            return dispatchItemGesture(e, longPressAction);

        return false;
    }

    /**
     * Clears the markers and redraws on every call. At zoom 14 or more the layer stays empty.
     * Below 14, one untitled marker is added for each indoor map the controller returns.
     */
    public void refresh(){
        clear(true);
        int zoom = mMap.h().a();
        if(zoom>=14){
            c();
            mMarkerRenderer.b();
            mMap.c();
        }else{
            IndoorMapInfo mapInfo;
            for (Iterator<IndoorMapInfo> mapInfos = Arrays.asList(g().getIndoorMapController().getAll()).iterator(); mapInfos.hasNext(); ) {
                mapInfo = mapInfos.next();
                this.addItem((Item)new MarkerItem("","",mapInfo.getEnvelope().getCenterPoint()));
            }
        }
    }

    @Override
    public void onMapEvent(Event e, MapPosition mapPosition) {
        refresh();
    }
}
