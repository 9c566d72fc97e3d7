// Stand-in for the VTM library's MapView: a ViewGroup holding the Map, with a plain view as child 0 in place of the GL surface; turns touches into taps, long presses, panning and pinch zoom.
package org.oscim.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import org.oscim.event.Gesture;
import org.oscim.event.MotionEvent;
import org.oscim.map.Map;

public class MapView extends RelativeLayout {

	private final Map mMap = new Map();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	private static final class AndroidMotionEvent extends MotionEvent {
		private final android.view.MotionEvent mEvent;

		AndroidMotionEvent(android.view.MotionEvent event) {
			mEvent = event;
		}

		@Override
		public float b() {
			return mEvent.getX();
		}

		@Override
		public float c() {
			return mEvent.getY();
		}
	}

	public MapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(android.view.MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(android.view.MotionEvent e) {
				return mMap.layers().handleGesture(Gesture.TAP, new AndroidMotionEvent(e));
			}

			@Override
			public void onLongPress(android.view.MotionEvent e) {
				mMap.layers().handleGesture(Gesture.LONG_PRESS, new AndroidMotionEvent(e));
			}

			@Override
			public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float dx, float dy) {
				mMap.viewport().moveMap(-dx, -dy);
				mMap.updateMap();
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMap.viewport().scaleMap(detector.getScaleFactor());
				mMap.updateMap();
				return true;
			}
		});
	}

	public Map map() {
		return mMap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mMap.viewport().setScreenSize(w, h);
		mMap.updateMap();
	}

	/**
	 * Only pinch scaling and one-finger panning move the map, besides taps and long presses for
	 * layers; VTM's MapView also rotates, tilts, flings and zooms on double tap.
	 */
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
