/*
 * Vector tile layer that groups indoor POIs by floor level and reloads when the floor changes. The
 * constructor builds an RTMTileSource bound to this layer and map, registers the layer as a
 * listener on the map's indoor map controller, then installs the source. addPoi, getPois and both
 * clear methods synchronize on the layer instance, so the two collections are only touched while
 * holding that lock. On a floor event, reload empties both collections before its renderer-locked
 * steps run.
 */
package com.jalbemex.map3d.layer;

import com.jalbemex.map3d.IndoorMapController;
import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.ds.RTMTileSource;
import com.jalbemex.map3d.layer.build.IndoorPoi;

import java.util.HashMap;
import java.util.HashSet;

import org.oscim.core.Point;
import org.oscim.event.Event;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.map.Map;

public class IndoorVectorTileLayer extends VectorTileLayer implements IndoorMapController.IndoorMapUpdateListener{

    protected final Point tmpPoint = new Point();
    private HashMap<Integer, HashMap<Object, IndoorPoi>> poisByLevel = new HashMap();
    private HashSet<Integer> loadedLevels = new HashSet();
    protected final RTMTileSource tileSource;



    public synchronized IndoorPoi[] getPois(int level) {
        HashMap<Object, IndoorPoi> pois = this.poisByLevel.get(level);
        // Returns null, not an empty array, for a level with no POIs added since the last
        // clearPois.
        return pois == null?null:pois.values().toArray(new IndoorPoi[0]);
    }

    public IndoorVectorTileLayer(Map map, String url) {
        super(map, 2, 17, 150);
        this.tileSource = new RTMTileSource(this, map, url);
        map.getIndoorMapController().events.a(this);
        this.a(this.tileSource);
    }

    @Override
    protected int a() {
        return 1;
    }

    public synchronized void clearLoaded() {
        this.loadedLevels.clear();
    }


    public synchronized void addPoi(int level, IndoorPoi poi) {
        HashMap<Object, IndoorPoi> pois = this.poisByLevel.get(level);
        if(pois == null) {
            pois = new HashMap();
            this.poisByLevel.put(level, pois);
        }

        // POIs are keyed by uid, so adding a POI whose uid already exists on that level replaces
        // the earlier entry instead of adding a duplicate.
        pois.put(poi.getUid(), poi);
    }

    public synchronized void clearPois() {
        this.poisByLevel.clear();
    }

    /**
     * The POI and loaded-level collections are cleared first and outside the renderer lock; only
     * the two following calls run while mRenderer is held.
     */
    private void reload() {
        this.clearPois();
        this.clearLoaded();
        synchronized(this.mRenderer) {
            this.i().b();
            d.a();
        }

        if(d.a(this.g().h())) {
            this.j();
        }

    }

    @Override
    public void onIndoorMapEvent(Event event, IndoorMapInfo info) {
        // Only the downstairs, upstairs and floor-changed events trigger a reload; any other
        // indoor map event is ignored.
        if(event == IndoorMapController.DOWNSTAIRS_EVENT || event == IndoorMapController.UPSTAIRS_EVENT || event == IndoorMapController.FLOOR_CHANGED_EVENT) {
            this.reload();
        }

    }

    public interface OnIndoorPoiGestureListener {
        boolean onIndoorPoiSingleTapUp(int index, IndoorPoi poi);

        boolean onIndoorPoiLongPress(int index, IndoorPoi poi);
    }
}
