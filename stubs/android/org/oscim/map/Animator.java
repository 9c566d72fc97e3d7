// Stand-in for the VTM library's Animator: moves the viewport to a MapPosition in steps on the main thread.
package org.oscim.map;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.oscim.core.MapPosition;

public class Animator {

	private final Map mMap;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final MapPosition mStart = new MapPosition();
	private final MapPosition mEnd = new MapPosition();
	private final MapPosition mStep = new MapPosition();
	private long mStartTime, mDuration;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			float t = mDuration <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration);
			if (t >= 1) {
				mMap.a(mEnd);
				return;
			}
			float bearingDiff = ((mEnd.bearing - mStart.bearing) % 360 + 540) % 360 - 180;
			mStep.a(mStart.a_3 + (mEnd.a_3 - mStart.a_3) * t, mStart.b + (mEnd.b - mStart.b) * t,
					mStart.c * Math.pow(mEnd.c / mStart.c, t), mStart.bearing + bearingDiff * t,
					mStart.tilt + (mEnd.tilt - mStart.tilt) * t);
			mMap.a(mStep);
			// Steps run every 16 ms on the main looper, whereas VTM's Animator advances once per
			// rendered frame.
			mHandler.postDelayed(this, 16);
		}
	};

	Animator(Map map) {
		mMap = map;
	}

	public void animateTo(long duration, MapPosition pos) {
		mHandler.removeCallbacks(mTick);
		mMap.viewport().getMapPosition(mStart);
		mEnd.a(pos);
		mDuration = duration;
		mStartTime = SystemClock.uptimeMillis();
		mHandler.post(mTick);
	}
}
