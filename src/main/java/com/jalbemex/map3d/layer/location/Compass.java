/*
 * setMode registers the orientation listener when leaving OFF and removes it when entering OFF.
 * Each sensor event is compared with the last applied azimuth and tilt. When either has moved
 * enough, the arrow view rotates, and the map's current position gets the new bearing, plus tilt
 * in C3D, before being passed to mMap.a.
 */
package com.jalbemex.map3d.layer.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

import org.oscim.core.MapPosition;
import org.oscim.layers.Layer;
import org.oscim.map.Map;

/**
 * 指南针：C2D时地图方向跟随手机朝向，C3D时还按手机俯仰调整倾斜，OFF时不控制地图。
 * 箭头图片随朝向旋转，始终指向北方。
 */
public class Compass extends Layer implements SensorEventListener {

	public enum Mode {
		C2D, C3D, OFF
	}

	/** 朝向或俯仰变化小于该角度(度)时不更新地图 */
	private static final float MIN_CHANGE = 1;
	/**
	 * Upper clamp, in degrees, for the C3D tilt taken from the pitch.
	 */
	private static final float MAX_TILT = 65;

	private final SensorManager mSensorManager;
	private final ImageView mArrowView;
	private final MapPosition mMapPosition = new MapPosition();

	private Mode mMode = Mode.OFF;
	private float mAzimuth;
	private float mTilt;

	public Compass(Context context, Map map, ImageView arrowView) {
		super(map);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mArrowView = arrowView;
	}

	public Mode getMode() {
		return mMode;
	}

	@SuppressWarnings("deprecation")
	public void setMode(Mode mode) {
		// Returning early on the same mode keeps the listener from being registered twice.
		if (mode == mMode) {
			return;
		}
		if (mMode == Mode.OFF) {
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_UI);
		} else if (mode == Mode.OFF) {
			mSensorManager.unregisterListener(this);
		}
		mMode = mode;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mMode == Mode.OFF) {
			return;
		}
		float azimuth = event.values[0];
		// C3D negates the pitch and clamps it to 0..65: -30 gives 30, -80 gives 65, and any
		// positive pitch gives 0. C2D reuses mTilt, so only the azimuth can pass the filter.
		float tilt = mMode == Mode.C3D ? Math.max(0, Math.min(MAX_TILT, -event.values[1])) : mTilt;
		if (Math.abs(azimuth - mAzimuth) < MIN_CHANGE && Math.abs(tilt - mTilt) < MIN_CHANGE) {
			return;
		}
		mAzimuth = azimuth;
		mTilt = tilt;
		// Rotated by the negative azimuth. For example, a heading of 90 turns the arrow to -90.
		mArrowView.setRotation(-azimuth);
		mMap.viewport().getMapPosition(mMapPosition);
		mMapPosition.setBearing(azimuth);
		if (mMode == Mode.C3D) {
			mMapPosition.setTilt(tilt);
		}
		mMap.a(mMapPosition);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
