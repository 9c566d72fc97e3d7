/*
 * Carries one navigation point between Android components and onto the map: id, floor, name,
 * planar x/y, destination floor, type, step, key index, and distance and turn messages.
 * Serialisation goes through a single Bundle keyed by field name, so writeToParcel and the private
 * Parcel constructor must use matching keys. toGeopoint turns the stored planar coordinates into a
 * GeoPoint using the centre and rotation of the map's current indoor map, with y taken as a
 * magnitude and negated first.
 */
package com.jalbemex.map3d.vmap;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.utils.SpatialUtils;

import org.oscim.android.MapView;
import org.oscim.core.GeoPoint;
import org.oscim.core.Point;

public class NavigatePoint implements Parcelable {
	private String mId;
	private String mFloor;
	private String mName;
	private float mX;
	private float mY;
	private String mDestFloor;
	private int mType;
	private int mStep;
	private int mKeyIndex;
	private String mMessageDistance;
	private String mMessageTurn;
	private float mDistance;

	/**
	 * Public flag that is not written to the Bundle, so it reads false on any instance rebuilt
	 * from a Parcel.
	 */
	public boolean isRepairedCoord;

	public static final int TYPE_KEY_POIS = 3;

	/**
	 * Step, key index, messages and distance stay at their defaults here and are set later through
	 * setters.
	 */
	public NavigatePoint(String id, float x, float y, String name, String floor, String destFloor, int type) {
		this.mId = id;
		this.mX = x;
		this.mY = y;
		this.mName = name;
		this.mFloor = floor;
		this.mDestFloor = destFloor;
		this.mType = type;
	}

	/**
	 * Reads back the Bundle written by writeToParcel; a key missing from it yields null for
	 * strings and 0 for numbers.
	 */
	private NavigatePoint(Parcel in) {
		Bundle bundle = in.readBundle();
		mId = bundle.getString("id");
		mFloor = bundle.getString("floor");
		mName = bundle.getString("name");
		mX = bundle.getFloat("x");
		mY = bundle.getFloat("y");
		mType = bundle.getInt("type");
		mFloor = bundle.getString("floor");
		mDestFloor = bundle.getString("dest");
		mStep = bundle.getInt("step");
		mKeyIndex = bundle.getInt("keyIndex");
		mMessageDistance = bundle.getString("messageDistance");
		mMessageTurn = bundle.getString("messageTurn");
		mDistance = bundle.getFloat("distance");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Wrapping the fields in a Bundle lets the reader look values up by key, so the order of
		// puts does not have to match the order of gets.
		Bundle bundle = new Bundle();
		bundle.putString("id", mId);
		bundle.putString("floor", mFloor);
		bundle.putString("name", mName);
		bundle.putFloat("x", this.mX);
		bundle.putFloat("y", this.mY);
		bundle.putInt("type", mType);
		bundle.putString("floor", mFloor);
		bundle.putString("dest", mDestFloor);
		bundle.putInt("step", mStep);
		bundle.putInt("keyIndex", mKeyIndex);
		bundle.putString("messageDistance", mMessageDistance);
		bundle.putString("messageTurn", mMessageTurn);
		bundle.putFloat("distance", mDistance);
		dest.writeBundle(bundle);
	}

	public static final Creator<NavigatePoint> CREATOR = new Creator<NavigatePoint>() {

		@Override
		public NavigatePoint createFromParcel(Parcel source) {
			return new NavigatePoint(source);
		}

		@Override
		public NavigatePoint[] newArray(int size) {
			return new NavigatePoint[size];
		}
	};

	public void setType(int type) {
		this.mType = type;
	}

	public int getType() {
		return mType;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getFloor() {
		return mFloor;
	}

	public void setFloor(String floor) {
		this.mFloor = floor;
	}

	public float getX() {
		return mX;
	}

	public void setX(float x) {
		this.mX = x;
	}

	public float getY() {
		// Returns the magnitude of y, so a stored -3.5 and 3.5 both read as 3.5; getY_noABS gives
		// the signed value.
		return Math.abs(mY);
	}

	public void setY(float y) {
		this.mY = y;
	}
	
	public float getY_noABS()
	{
		return mY;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getDestFloor() {
		return mDestFloor;
	}

	public void setStep(int step) {
		this.mStep = step;
	}

	public int getStep() {
		return mStep;
	}

	public int getKeyIndex() {
		return mKeyIndex;
	}

	public void setKeyIndex(int keyIndex) {
		this.mKeyIndex = keyIndex;
	}

	public String getMessageDistance() {
		return mMessageDistance;
	}

	public void setMessageDistance(String messageDistance) {
		this.mMessageDistance = messageDistance;
	}

	public String getMessageTurn() {
		return mMessageTurn;
	}

	public void setMessageTurn(String messageTurn) {
		this.mMessageTurn = messageTurn;
	}

	public float getDistance() {
		return mDistance;
	}

	public void setDistance(float distance) {
		this.mDistance = distance;
	}
	
	public GeoPoint toGeopoint(MapView mv) {
		IndoorMapInfo currentIndoorMap = mv.map().getIndoorMapController().getCurrentIndoorMapInfo();
		// Y is negated after taking its absolute value, so the conversion always gets a y at or
		// below zero; stored 12 or -12 both become -12. The returned point's x is longitude and y
		// latitude, hence the swapped GeoPoint arguments.
		Point lonLat = SpatialUtils.toLonLat(
				currentIndoorMap.getCenter().getLongitude(), currentIndoorMap.getCenter().getLatitude(), currentIndoorMap.getRotation(), getX(), 0 - getY(), null);
		return new GeoPoint(lonLat.y,lonLat.x);
	}
	
	/**
	 * Same conversion as the MapView overload, taking the map directly.
	 */
	public GeoPoint toGeopoint(org.oscim.map.Map map) {
		IndoorMapInfo currentIndoorMap = map.getIndoorMapController().getCurrentIndoorMapInfo();
		Point lonLat = SpatialUtils.toLonLat(
				currentIndoorMap.getCenter().getLongitude(), currentIndoorMap.getCenter().getLatitude(), currentIndoorMap.getRotation(), getX(), 0 - getY(), null);
		return new GeoPoint(lonLat.y,lonLat.x);
	}

}
