/*
 * Marker layer that pulses its pins by cycling their symbol between small, mid and big bitmaps
 * loaded from the app assets. setGeoPoints replaces the items with small-symbol markers and posts
 * blinkTask to the Handler. Each run advances symbolIndex, applies the matching symbol to every
 * item, repaints, and posts itself again. The state field is the stop flag: -1 ends the loop, and
 * a run sets it whenever the item list is null or empty. Gestures are never handled.
 */
package com.jalbemex.map3d.layer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.core.GeoPoint;
import org.oscim.core.Point;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinLayer<Item extends MarkerItem> extends MarkerLayer<Item>
	implements GestureListener
{
	  static final Logger LOG = LoggerFactory.getLogger(ItemizedLayer.class);

	  protected final Point tmpPoint = new Point();

	  protected int maxItems = Integer.MAX_VALUE;

	  private int state;

	  private int symbolIndex;

	  private MarkerSymbol smallSymbol;

	  private MarkerSymbol midSymbol;

	  private MarkerSymbol bigSymbol;

	  private int frameLimit = 5;

	  private int frequency = 2;

	  protected final Handler handler = new Handler();
	  protected Runnable blinkTask = new Runnable() {
	    public void run() {
	      // With no items, state becomes -1, so this run neither changes symbols nor reposts
	      // itself, and the loop stays stopped until setGeoPoints restarts it.
	      if ((items == null) || (items.size() == 0)) {
	        state = -1;
	      }
	      if (state != -1) {
	        state += 1;

	        // Trace from 0: the index goes 1 (mid), 2 (big), 3 (no matching case, so the big
	        // symbol stays), then back to 0 (small). Big therefore shows for two ticks of each
	        // four-tick cycle.
	        if (symbolIndex > 2)
	          symbolIndex = 0;
	        else {
	          symbolIndex += 1;
	        }
	        switch (symbolIndex) {
	        case 0:
	          for (int i = 0; i < items.size(); i++) {
	            items.get(i).a(smallSymbol);
	          }
	          c();
	          mMarkerRenderer.b();
	          mMap.c();
	          break;
	        case 1:
	          for (int i = 0; i < items.size(); i++) {
	            items.get(i).a(midSymbol);
	          }
	          c();
	          mMarkerRenderer.b();
	          mMap.c();
	          break;
	        case 2:
	          for (int i = 0; i < items.size(); i++) {
	            items.get(i).a(bigSymbol);
	          }
	          c();
	          mMarkerRenderer.b();
	          mMap.c();
	        }

	        // With frequency 2 the delay is 1000 / 2 - 100 = 400 ms between steps.
	        handler.postDelayed(blinkTask, 1000 / frequency - 100);
	      }
	    }
	  };

	  protected final MarkerSymbol symbol;
	  protected final List<Item> items;
	  protected ItemizedLayer.OnItemGestureListener<Item> gestureListener;

	  public PinLayer(Map map, List<Item> items, MarkerSymbol marker, ItemizedLayer.OnItemGestureListener<Item> listener)
	  {
	    super(map, marker);
	    this.symbol = marker;
	    this.items = items;
	    this.gestureListener = listener;
	    c();
	  }

	  public PinLayer(Map map, Context context)
	  {
	    // Starts with an empty list and no default symbol; the pulse symbols are loaded from the
	    // assets below.
	    this(map, new ArrayList(), null, null);

	    this.symbolIndex = 0;
	    // If opening an asset throws, the exception is only printed, and the symbol being loaded
	    // plus any after it stay null.
	    try {
	      this.smallSymbol = new MarkerSymbol(new AndroidBitmap(BitmapFactory.decodeStream(context.getAssets().open("poi_small.png"))), MarkerItem.HotspotPlace.CENTER);

	      this.midSymbol = new MarkerSymbol(new AndroidBitmap(BitmapFactory.decodeStream(context.getAssets().open("poi_mid.png"))), MarkerItem.HotspotPlace.CENTER);

	      this.bigSymbol = new MarkerSymbol(new AndroidBitmap(BitmapFactory.decodeStream(context.getAssets().open("poi_big.png"))), MarkerItem.HotspotPlace.CENTER);
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	    }
	  }

	  public void setGeoPoints(ArrayList<GeoPoint> points)
	  {
	    removeAllItems(false);
	    ArrayList list = new ArrayList();
	    for (int i = 0; i < points.size(); i++) {
	      // New markers start small; symbolIndex is not reset, so the next tick continues from
	      // wherever the previous cycle stopped.
	      MarkerItem markerItem = new MarkerItem(null, null, points.get(i));
	      markerItem.a(this.smallSymbol);
	      list.add(markerItem);
	    }
	    addItems(list);
	    // Cancels any pending blink run before posting a new one, so repeated calls do not stack
	    // parallel loops. When state is -1 the loop has already stopped itself.
	    if (this.state != -1) {
	      this.handler.removeCallbacks(this.blinkTask);
	    }
	    this.state = 1;
	    this.handler.postDelayed(this.blinkTask, 1000 / this.frequency - 100);
	    c();
	    this.mMarkerRenderer.b();
	    this.mMap.c();
	  }

	  @Override
	  protected Item a(int position)
	  {
	    return this.items.get(position);
	  }

	  /**
	   * The count is capped at maxItems, which is Integer.MAX_VALUE unless changed, so by default
	   * it equals items.size().
	   */
	  @Override
	  public int a()
	  {
	    return Math.min(this.items.size(), this.maxItems);
	  }

	  public boolean addItems(List<Item> items)
	  {
	    // Appends to the current list without clearing it; setGeoPoints clears the list first.
	    boolean result = this.items.addAll(items);
	    c();
	    return result;
	  }

	  public void removeAllItems()
	  {
	    removeAllItems(true);
	  }

	  public void removeAllItems(boolean redraw)
	  {
	    this.items.clear();
	    if (redraw) {
	      c();
	      this.mMarkerRenderer.b();
	      this.mMap.c();
	    }
	  }

	  @Override
	  public boolean onGesture(Gesture g, MotionEvent e)
	  {
	    // Reports every gesture as unhandled; the stored gestureListener is not called anywhere in
	    // this class.
	    return false;
	  }


}
