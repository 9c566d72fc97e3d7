/*
 * Wraps an oscim MapView with indoor-map layers, camera helpers and one floating pop view pinned
 * to a geographic point. The constructor builds every layer in initMap, with a single
 * IndoorVectorTileLayer shared by the building, label and tile layers, and registers an indoor-map
 * listener. The camera methods read the live viewport into a position object, change it, and pass
 * it to the map directly or through its animator. The pop view is child 1 of this view group:
 * setPopView and MapListener compute its screen offset, and onLayout applies that offset to its
 * saved bounds.
 */
package com.jalbemex.map3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;

import com.jalbemex.map3d.layer.DefaultRouteLayer;
import com.jalbemex.map3d.layer.SecondaryRouteLayer;
import com.jalbemex.map3d.layer.IndoorBuildLayer;
import com.jalbemex.map3d.layer.IndoorPoiLayer;
import com.jalbemex.map3d.layer.IndoorVectorTileLayer;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.jalbemex.map3d.layer.label.IndoorMarkerLabelLayer;
import com.jalbemex.map3d.layer.label.LabelBuilder;
import com.jalbemex.map3d.layer.label.LabelItem;
import com.jalbemex.map3d.utils.SpatialUtils;
import com.jalbemex.map3d.vmap.NavigatePoint;
import com.jalbemex.map3d.vmap.POI;
import com.solrotro.data.model.CacheStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.oscim.android.MapView;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.event.Event;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.map.Map;
import org.oscim.theme.IRenderTheme;
import org.oscim.theme.ThemeFile;
import org.oscim.theme.ThemeLoader;
import org.oscim.theme.b;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTMapView extends MapView {

    static final Logger log = LoggerFactory.getLogger(RTMapView.class);

    private DefaultRouteLayer mRouteLayer;
    private SecondaryRouteLayer mSecondaryRouteLayer;

    /**
     * Geographic anchor of the current pop view; it is null until setPopView runs, and MapListener
     * skips repositioning while it is null.
     */
    public GeoPoint geoPoint;

    private View popView;
    /**
     * Bounds of the pop view as read in setPopView, before any offset; onLayout adds viewdx and
     * viewdy to them on every layout pass.
     */
    int viewleft;
    private int viewright,viewbottom;
    float viewtop,viewx,viewy;
    /**
     * Screen offset of geoPoint, recomputed by setPopView and on every indoor map event.
     */
    double viewdx = 0, viewdy = 0;

    private final Map mMap;

    private ThemeFile mIndoorMapStyle;
    private ThemeFile mOutdoorMapStyle;

    private IndoorVectorTileLayer mIndoorVectorTileLayer;

    private IndoorMarkerLabelLayer mLabelMarkerLayer;
    //for indoor build map features
    private IndoorBuildLayer<MarkerItem> mIndoorBuildLayer;

    /**
     * Scratch position shared by zoomIn, zoomOut, both zoomTo overloads and both animateTo
     * overloads; each call first overwrites it from the viewport, so no values carry over from an
     * earlier call.
     */
    private MapPosition mMapPosition;

    private OnPoiQueryCallback mOnPoiQueryCallback;
    private OnRouteCallback mOnRouteCallback;

    private OnPoiTappedCallback mOnPoiTappedCallback;

    /**
     * 室内地图相关listener
     */
    private MapListener mMapListener;

    /**
     * Lets MapView lay out its children, then, when a pop view sits at index 1, places it at its
     * saved bounds shifted by the offset; for example a saved left of 0 and a viewdx of 440 put
     * its left edge at 440. The int casts drop fractional offsets.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 1) {
            int childLeft = (int) (viewleft + viewdx);
            int childTop = (int) (viewtop + viewdy);
            int childRight = (int) (viewright + viewdx);
            int childBottom = (int) (viewbottom + viewdy);
            getChildAt(1).layout(childLeft, childTop, childRight, childBottom);
        }
    }



    /**
     * Keeps the pop view over its geographic point as the indoor map changes: each event converts
     * geoPoint to a screen point and requests a layout, which runs onLayout with the new offset.
     */
    private class MapListener implements IndoorMapController.IndoorMapUpdateListener {
        @Override
        public void onIndoorMapEvent(Event e, IndoorMapInfo info) {
            if(getChildCount()>1&&getChildAt(1)!=null&&geoPoint!=null){
                Point point = new Point();
                mMap.viewport().toScreenPoint(geoPoint, point);
                // Shifts the viewport's screen point by half the view size; with width 1080,
                // height 1920 and a point of (-100, 50), viewdx becomes 440 and viewdy 1010.
                viewdx = point.x+getWidth()/2;
                viewdy = point.y+getHeight()/2;
                popView.requestLayout();
                popView.invalidate();

            }
        }
    }

    /**
     * 处理poi tapped事件
     */
    private IndoorMarkerLabelLayer.OnItemGestureListener<LabelItem> mLabelTapListener = new IndoorMarkerLabelLayer.OnItemGestureListener<LabelItem>() {

        @Override
        public boolean onItemSingleTapUp(int position, LabelItem poi) {
            return handlePoiTap(position, poi);
        }

        @Override
        public boolean onItemLongPress(int position, LabelItem poi) {
            return handlePoiLongPress(position, poi);
        }

        // Unwraps the LabelItem to its IndoorPoi for the registered callback; a null item reaches
        // the callback as null, and with no callback the tap returns false.
        public boolean handlePoiTap(int position, LabelItem poi) {
            if (mOnPoiTappedCallback != null) {
                if (poi == null) {
                    return mOnPoiTappedCallback.onPoiTapped(null);
                } else {
                    return mOnPoiTappedCallback.onPoiTapped(poi.getPoi());
                }
            }
            return false;
        }

        // Same null handling as handlePoiTap, but for long presses.
        public boolean handlePoiLongPress(int position, LabelItem poi) {
            if (mOnPoiTappedCallback != null) {
                if (poi != null) {
                    return mOnPoiTappedCallback.onPoiLongPressed(poi.getPoi());
                } else {
                    return mOnPoiTappedCallback.onPoiLongPressed(null);
                }
            }
            return false;
        }
    };


    /**
     * 当触发 build label相关事件时回调
     */
    private IndoorBuildLayer.OnItemGestureListener<MarkerItem> mIndoorBuildTapHandler = new IndoorBuildLayer.OnItemGestureListener<MarkerItem>() {

        @Override
        public boolean onItemSingleTapUp(int position, MarkerItem item) {
            return handleBuildTap(position, item);
        }

        @Override
        public boolean onItemLongPress(int position, MarkerItem item) {
            return zoomToBuildItem(position, item);
        }

        // A single tap on a building marker always returns false.
        public boolean handleBuildTap(int position, MarkerItem item) {
            return false;
        }

        // Keeps the current tilt and bearing, moves to the marker's point at zoom 17 over 1000 ms,
        // and returns true for the long press.
        public boolean zoomToBuildItem(int position, MarkerItem item) {
            MapPosition pos = new MapPosition();
            mMap.viewport().getMapPosition(pos);
            pos.setZoomLevel(17);
            pos.setPosition(item.geoPoint);
            mMap.animator().animateTo(1000, pos);
            return true;
        }

    };


    /**
     * for poi selected or clicked
     */
    public interface OnPoiTappedCallback {

        /**
         * Receives the IndoorPoi behind a tapped label, or null when the tap carried no item; its
         * result becomes the label gesture listener's return value.
         */
        public boolean onPoiTapped(IndoorPoi poi);

        /**
         * Same contract as onPoiTapped, for long presses.
         */
        public boolean onPoiLongPressed(IndoorPoi poi);
    }

    /**
     * for poi category query finished
     */
    public interface OnPoiQueryCallback {
        /**
         * This class only stores and returns this callback; it never invokes it.
         */
        public boolean onPoiQueryFinished(ArrayList<POI> results);
    }

    /**
     * for route query finished
     */
    public interface OnRouteCallback {

        /**
         * Like OnPoiQueryCallback, this is only stored and returned by this class.
         */
        public boolean onRouteFinished(ArrayList<NavigatePoint> result, float length);
        public boolean onRouteFailed(String errorString);
    }

    public void setPoiTappedCallback(OnPoiTappedCallback callback) {
        mOnPoiTappedCallback = callback;
    }


    public RTMapView(Context context) {
        this(context, null);
    }

    /**
     * The map is fetched before initMap because every layer is built on mMap; an IOException from
     * initMap is only logged, so the view still exists but the layers after the failing step stay
     * null.
     */
    public RTMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMap = map();
        mMapPosition = new MapPosition();
        try {
            initMap(context);
        } catch (IOException e) {
            log.error("RTMapView init failed, error=" + e.getMessage());
        }
    }

    /**
     * Reads the current viewport, raises the zoom level by one and passes the position to mMap.a
     * rather than the animator.
     */
    public void zoomIn() {
        mMap.viewport().getMapPosition(mMapPosition);
        mMapPosition.setZoomLevel(mMapPosition.getZoomLevel() + 1);
        mMap.a(mMapPosition);
    }

    /**
     * Mirror of zoomIn that lowers the level by one; this method applies no lower bound.
     */
    public void zoomOut() {
        mMap.viewport().getMapPosition(mMapPosition);
        mMapPosition.setZoomLevel(mMapPosition.getZoomLevel() - 1);
        mMap.a(mMapPosition);
    }

    /**
     * Keeps the viewport's current tilt and bearing but replaces the centre and the zoom.
     */
    public void zoomTo(double latitude, double longitude, int zoom) {
        mMap.viewport().getMapPosition(mMapPosition);
        mMapPosition.setZoomLevel(zoom);
        mMapPosition.setPosition(latitude, longitude);
        mMap.a(mMapPosition);
    }


    /**
     * 将地图移动到指定坐标
     */
    public void zoomTo(Position to) {
        mMap.viewport().getMapPosition(mMapPosition);
        // For a complete position the floor value doubles as the zoom level, raised to at least
        // 13: floor 5 gives zoom 13 and floor 15 gives 15. Its coordinates are building-local, so
        // the building is looked up by label, and if it is missing the method returns with the
        // camera unchanged.
        if (to.isComplete()) {
            if (to.getFloor() < 13) {
                mMapPosition.setZoomLevel(13);
            } else {
                mMapPosition.setZoomLevel(to.getFloor());
            }
            IndoorMapInfo indoorMapInfo = mMap.getIndoorMapController().getBuildById(to.getLabel());
            if (indoorMapInfo == null) {
                log.debug("Building id " + to.getLabel() + "not found.");
                return;
            }

            //定位到真实地理位置
            Point p = SpatialUtils.localToWorld(indoorMapInfo.getCenter().getLongitude(), indoorMapInfo.getCenter().getLatitude(), indoorMapInfo.getRotation(),
                    to.getLongitude(), to.getLatitude(), null);

            // localToWorld rotates the local coordinates about the building centre and returns
            // longitude in x and latitude in y, hence the swapped argument order.
            mMapPosition.setPosition(p.y, p.x);
        } else {
            // Otherwise the coordinates are used as given, and the floor value becomes the zoom
            // with no minimum of 13.
            mMapPosition.setPosition(to.getLatitude(), to.getLongitude());
            mMapPosition.setZoomLevel(to.getFloor());
        }
        // Both branches end flat, with a fixed bearing of 28.6 degrees. After the position is
        // applied, activateNearestBuild receives values from the updated position and the
        // position's code.
        mMapPosition.setTilt(0);
        mMapPosition.setBearing(28.6f);
        mMap.a(mMapPosition);
        mMap.getIndoorMapController().activateNearestBuild(mMapPosition.d(), mMapPosition.e(), to.getCode());
    }

    /**
     * Animates over a fixed 500 ms, keeping the tilt and bearing read from the viewport.
     */
    public void animateTo(double latitude, double longitude, int zoom) {
        mMap.viewport().getMapPosition(mMapPosition);
        mMapPosition.setPosition(latitude, longitude);
        mMapPosition.setZoomLevel(zoom);
        mMap.animator().animateTo(500, mMapPosition);
    }

    public void animateTo(double latitude, double longitude, float tilt, float bearing, int zoom, long duration) {
        mMap.viewport().getMapPosition(mMapPosition);
        mMapPosition.setPosition(latitude, longitude);
        mMapPosition.setZoomLevel(zoom);
        mMapPosition.setTilt(tilt);
        mMapPosition.setBearing(bearing);
        // Durations below 100 ms are replaced by 500, so 50 becomes 500 while 100 is kept.
        if (duration < 100) {
            duration = 500;
        }

        mMap.animator().animateTo(duration, mMapPosition);
    }


    /**
     * Uses a fresh MapPosition instead of the shared scratch one; when a building is active, the
     * result also carries its id and active floor.
     */
    public Position getMapCenter() {
        MapPosition mapPosition = new MapPosition();
        mMap.viewport().getMapPosition(mapPosition);
        IndoorMapInfo indoorMapInfo = mMap.getIndoorMapController().getCurrentIndoorMapInfo();
        Position center;
        if (indoorMapInfo != null) {
            center = new Position(mapPosition.d(), mapPosition.e(), mapPosition.getZoomLevel(), indoorMapInfo.getBuildId(), indoorMapInfo.getActivedFloor());
        } else {
            center = new Position(mapPosition.d(), mapPosition.e(), mapPosition.getZoomLevel());
        }
        return center;

    }

    public IndoorMapInfo getCurrentBuildingInfo() {
        return mMap.getIndoorMapController().getCurrentIndoorMapInfo();
    }

    /**
     * Delegates floor switching to the indoor controller and returns its result unchanged.
     */
    public boolean changeFloor(String floor) {
        return mMap.getIndoorMapController().go(floor);
    }

    public boolean downstairs() {
        return mMap.getIndoorMapController().goDownstairs();
    }

    public boolean upstairs() {
        return mMap.getIndoorMapController().goUpstairs();
    }

    /**
     * 设置地图事件回调，用以获取当前建筑和楼层信息
     */
    public void bindIndoorUpdateListener(IndoorMapController.IndoorMapUpdateListener listener) {

        // A null listener is ignored, both here and in unbindIndoorUpdateListener.
        if (listener != null) {
            mMap.getIndoorMapController().events.bind(listener);
        }
    }

    public void unbindIndoorUpdateListener(IndoorMapController.IndoorMapUpdateListener listener) {
        if (listener != null) {
            mMap.getIndoorMapController().events.unbind(listener);
        }
    }


    public DefaultRouteLayer getRouteLayer() {
        return mRouteLayer;
    }

    public SecondaryRouteLayer getSecondaryRouteLayer() {
        return mSecondaryRouteLayer;
    }

    public IndoorPoiLayer<LabelItem> getPoiLayer() {
        return mLabelMarkerLayer;
    }

    /**
     * 清除地图缓存
     */
    public int clearCache() {
        // Returns the int reported by CacheStore's clear.
        return CacheStore.getInstance().clear();
    }


    private void initMap(Context context) throws IOException {

        LabelBuilder.loadIcons(context);

        // 初始化室内地图主题
        mIndoorMapStyle = b.DEFAULT1;
        // Both styles are set to the same theme, and only mIndoorMapStyle is loaded and applied
        // below.
        mOutdoorMapStyle = b.DEFAULT1;

        // The tile URL is the map_server_url string resource with "/itiles" appended.
        mIndoorVectorTileLayer = new IndoorVectorTileLayer(mMap, context.getString(com.talrobex.aps.R.string.map_server_url) + "/itiles");
        IRenderTheme theme = ThemeLoader.load(mIndoorMapStyle);
        mIndoorVectorTileLayer.setRenderTheme(theme);

        // Layers are added in a fixed sequence: tiles, both route layers, buildings, labels, then
        // building markers.
        mMap.layers().add(mIndoorVectorTileLayer);

        mRouteLayer = new DefaultRouteLayer(mMap, this);
        mMap.layers().add(mRouteLayer);

        mSecondaryRouteLayer = new SecondaryRouteLayer(mMap);
        mMap.layers().add(mSecondaryRouteLayer);

        // BuildingLayer reads from the same tile layer as the indoor tiles.
        mMap.layers().add(new BuildingLayer(mMap, mIndoorVectorTileLayer));

        // If the asset is absent, open throws and initMap stops here, so the label and
        // building-marker layers are never created.
        InputStream markerStream = context
                .getAssets().open("marker/airport.png");
        BitmapDrawable defaultDrawable = null;
        Bitmap defaultBitmap = null;
        if (markerStream != null) {
            defaultBitmap = BitmapFactory.decodeStream(markerStream);
            markerStream.close();
            defaultDrawable = new BitmapDrawable(context.getResources(), defaultBitmap);
        }

        if (defaultDrawable == null) {
            log.error("The default marker is null.");
        }

        // The same centred marker symbol is the default for both the label layer and the
        // building-marker layer.
        MarkerSymbol defaultMarker = org.oscim.android.canvas.AndroidGraphics.makeMarker(defaultDrawable,
                MarkerItem.HotspotPlace.CENTER);

        // The label layer shares the tile layer and reports gestures to mLabelTapListener.
        mLabelMarkerLayer = new IndoorMarkerLabelLayer<LabelItem>(mMap,
                defaultMarker,
                mIndoorVectorTileLayer,
                mLabelTapListener,
                2);


        mMap.layers().add(mLabelMarkerLayer);

        //for indoor build map features
        mIndoorBuildLayer = new IndoorBuildLayer<MarkerItem>(mMap, defaultMarker);
        mMap.layers().add(mIndoorBuildLayer);
        mIndoorBuildLayer.setGestureListener(mIndoorBuildTapHandler);

        // The theme is passed to mMap.a only after every layer has been added.
        mMap.a(theme);

        // Bound at the end of setup, so the pop view follows indoor map events from the start.
        mMapListener = new MapListener();
        bindIndoorUpdateListener(mMapListener);

        // The map cache is cleared at start only when Wi-Fi or mobile data is connected or
        // connecting, so an offline start keeps its cache.
        if (isNetworkAvailable(getContext())) {
            clearCache();
        }
    }

    /**
     * Checks only the Wi-Fi and mobile network types; either one connected or connecting counts as
     * available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifi != null && wifi.isConnectedOrConnecting()) || (mobile != null && mobile.isConnectedOrConnecting())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Records geoPoint and the view's current bounds and computes the first offset. It then swaps
     * the view in, removing any child already at index 1 first. The bounds are read before
     * addView, so a view that has never been laid out reports zeros.
     */
    public  void setPopView(View popview, GeoPoint geoPoint){
        viewdx = 0;viewdy = 0;
        this.geoPoint = geoPoint;
        org.oscim.map.ViewController viewport = mMap.viewport();
        Point point = new Point();
        viewport.toScreenPoint(geoPoint, point);

        viewdx = point.x + getWidth()/2;
        viewdy = point.y + getHeight()/2;
        System.out.println("toscreen "+viewdx+" "+viewdy);
        viewleft = popview.getLeft();
        viewright = popview.getRight();
        viewtop = popview.getTop();
        viewbottom = popview.getBottom();
        this.popView = popview;
        if(getChildCount()>1)
            this.removeViewAt(1);
        this.addView(popview);

    }

    /**
     * Removes every child above index 0, walking downward so that each removal leaves the indices
     * still to visit unchanged; geoPoint stays set, but MapListener skips updates once only one
     * child remains.
     */
    public void removePopview(){

        for(int i=this.getChildCount()-1;i>=1;i--){
            this.removeViewAt(i);
        }
    }

    public OnRouteCallback getOnRouteCallback() {
        return mOnRouteCallback;
    }

    public void setOnRouteCallback(OnRouteCallback callback) {
        this.mOnRouteCallback = callback;
    }

    public OnPoiQueryCallback getOnPoiQueryCallback() {
        return mOnPoiQueryCallback;
    }

    public void setOnPoiQueryCallback(OnPoiQueryCallback callback) {
        this.mOnPoiQueryCallback = callback;
    }


    /**
     * Hands search results to the label layer for display.
     */
    public void updateResult(ArrayList<POI> poi) {
        mLabelMarkerLayer.showPoiResults(poi);
    }

    /**
     * Converts a point in the active building's local frame to a GeoPoint. Taking -|y| forces y
     * negative, so 12 and -12 both map to local -12. An active building is required, since its
     * info is used without a null check.
     */
    public GeoPoint createGeoPoint(float x, float y) {
        IndoorMapInfo indoorMapInfo = map().getIndoorMapController().getCurrentIndoorMapInfo();
        Point p = SpatialUtils.localToWorld(indoorMapInfo.getCenter().getLongitude(), indoorMapInfo.getCenter().getLatitude(),
                indoorMapInfo.getRotation(),
                x, (float) (0 - Math.abs(y)), null);
        return new GeoPoint(p.y, p.x);

    }

    /**
     * Clears both route layers between two calls to mMap.c, then animates to the unchanged current
     * position over 1000 ms.
     */
    public void clearRoute() {
        mMap.c();
        getRouteLayer().setRoutes(null);
        getRouteLayer().clearPath();
        getSecondaryRouteLayer().setRoutes(null);
        getSecondaryRouteLayer().clearRoute();
        mMap.c();

        MapPosition pos = new MapPosition();
        mMap.viewport().getMapPosition(pos);
        mMap.animator().animateTo(1000, pos);
    }
}
