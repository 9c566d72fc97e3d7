/*
 * The first constructor stores the given list as it is, so items the caller adds to that list
 * later become part of what a(int) and a() report. The Context constructor starts from a new empty
 * list. It then loads an icon from the app's assets and builds an anti-aliased paint, both held in
 * static fields.
 */
package com.jalbemex.map3d.layer.build;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marker layer that keeps its own item list. The number of items it reports is capped by maxCount.
 * Map events are received but ignored.
 */
public class IndoorLocationLayer<Item extends MarkerItem>  extends MarkerLayer<Item> implements Map.UpdateListener{
    final static Logger LOG = LoggerFactory.getLogger(ItemizedLayer.class);
    /**
     * Protected, so subclasses can lower it. For example, with 10 items and maxCount 3, a()
     * reports 3, and only indexes 0 to 2 are reached through it.
     */
    protected int maxCount = Integer.MAX_VALUE;
    protected final MarkerSymbol symbol;
    /**
     * The caller's list itself, not a copy. It is final, so the layer always reads the same list
     * object.
     */
    protected final List<Item> items;
    /**
     * Static, so every use of the Context constructor replaces icon and paint for all instances of
     * this layer.
     */
    private static Bitmap icon;
    private static Paint paint;

    public IndoorLocationLayer(Map map,List<Item> items, MarkerSymbol defaultMarker) {
        super(map,defaultMarker);
        // Also kept here, so subclasses can read the default symbol.
        this.symbol = defaultMarker;
        this.items = items;
        c();
    }

    public IndoorLocationLayer(Map map, MarkerSymbol defaultMarker, Context context) {
        this( map, new ArrayList<Item>() , defaultMarker);
        // Created before the asset load, so the paint is replaced even when the icon fails to
        // load.
        paint = new Paint();
        paint.setAntiAlias(true);
        try {
            // If the asset cannot be opened, the stack trace is printed and icon keeps its
            // previous value, which is null on first use.
            InputStream is = context.getAssets().open("icon_locr_normal.png");
            icon = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Item a(int index) {
        // Goes straight to the list, so an index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }

    @Override
    public int a() {
        // With the default maxCount of Integer.MAX_VALUE this is simply the list size.
        return Math.min(items.size(), maxCount);
    }

    @Override
    public void onMapEvent(Event event, MapPosition mapPosition) {

    }
}
