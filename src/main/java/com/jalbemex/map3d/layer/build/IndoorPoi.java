/*
 * Holds one indoor point of interest with its text, floor, location, style and class, and ranks
 * points by a weight derived from the class. Each constructor ends in the seven-argument one,
 * which sets mWeight through WeightPattern.computeWeight, and compareTo puts larger weights first.
 */
package com.jalbemex.map3d.layer.build;

import java.util.ArrayList;

import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.MarkerSymbol;

public class IndoorPoi implements Comparable<IndoorPoi>{
	public static enum HotspotPlace {
        NONE,
        CENTER,
        BOTTOM_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        LEFT_CENTER,
        UPPER_RIGHT_CORNER,
        LOWER_RIGHT_CORNER,
        UPPER_LEFT_CORNER,
        LOWER_LEFT_CORNER
    }

    /**
     * The state masks are distinct powers of two, so several fit in one int, e.g. pressed and
     * selected as 1 | 2 = 3.
     */
    public static final int ITEM_STATE_PRESSED_MASK = 1;

    
    public static final int ITEM_STATE_SELECTED_MASK = 2;

    
    public static final int ITEM_STATE_FOCUSED_MASK = 4;
	
    public final String title;
    public final String description;
    public final String floor;
    public final GeoPoint geoPoint;
    public final Object uid;
    public final int style;
	public final ArrayList<GeoPoint> boundary = new ArrayList<GeoPoint>();
	/**
	 * Set from the class in the constructor but left writable; compareTo reads only this field.
	 */
	public int mWeight = 0;
	public final int mClass;
    public IndoorPoi(Object uid, String title, String description,int style, GeoPoint geoPoint, String floor, int poiClass) {
        this.title = title;
        this.description = description;
        this.geoPoint = geoPoint;
        this.uid = uid;
        this.style = style;
        this.floor = floor;
        this.mClass = poiClass;
        this.mWeight = WeightPattern.computeWeight(poiClass);
    }

    public IndoorPoi(Object uid, String title, String description,int style, GeoPoint geoPoint, String floor) {
        this(uid, title, description, style, geoPoint, floor, 0);
    }

    /**
     * Uses a null uid, style 5 and class 0, so the weight is the default 10000 and toString prints
     * null before the dashes.
     */
    public IndoorPoi(String title, String description, GeoPoint geoPoint, String floor) {
        this(null, title, description, 5, geoPoint, floor,0);
    }

    public Object getUid() {
        return this.uid;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSnippet() {
        return this.description;
    }
    
    public GeoPoint getPoint(){
    	return this.geoPoint;
    }

    protected MarkerSymbol mMarker;
    
    public MarkerSymbol getMarker() {
        return this.mMarker;
    }
    
    public void setMarker(MarkerSymbol marker) {
        this.mMarker = marker;
    }

    public String getFloor() {
        return this.floor;
    }

    @Override
    public String toString() {
        return uid + "--" + title;
    }
    
        
    public static class WeightPattern {
    	/**
    	 * Branches are checked in order and the first match wins; poiClass / 100 is integer
    	 * division, so 205 gives 2 and weight 10800, 612 gives 6 and 11000, 101 gives 10600, and
    	 * an unmatched class such as 0 stays at 10000.
    	 */
    	public static int computeWeight(int poiClass){
            int weight = 10000;
            if (poiClass == 409 || poiClass == 2 || poiClass / 100 == 2) {
            	weight = 10800;
            } else if (poiClass == 6 || poiClass / 100 == 6 || poiClass == 2 || poiClass / 100 == 2) {
            	weight = 11000;
            } else if (poiClass == 101 || poiClass == 107) {
            	weight = 10600;
            } else if (poiClass == 103 || poiClass == 106) {
            	weight = 10400;
            }
    		return weight;
    	}
    }

	@Override
	public int compareTo(IndoorPoi another) {
		// Returns 1 when this weight is smaller, so sorting puts heavier points first; e.g. 11000
		// sorts ahead of 10800, and equal weights compare as 0.
		if(mWeight < another.mWeight){
			return 1;
		}else if(mWeight > another.mWeight){
			return -1;
		}
		return 0;
	}

}
