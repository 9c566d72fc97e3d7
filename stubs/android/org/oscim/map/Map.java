// Stand-in for the VTM library's Map: layers, viewport, animator and the update/clear/position events (fired on the main thread once the view has a size); draws nothing.
package org.oscim.map;

import android.os.Handler;
import android.os.Looper;

import com.jalbemex.map3d.IndoorMapController;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.EventDispatcher;
import org.oscim.event.EventListener;
import org.oscim.layers.Layer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.MapRenderer;
import org.oscim.theme.IRenderTheme;

public class Map {

	public interface UpdateListener extends EventListener {
		void onMapEvent(Event e, MapPosition mapPosition);
	}

	public static final Event d = new Event();
	public static final Event e = new Event();
	public static final Event f = new Event();

	final EventDispatcher<UpdateListener, MapPosition> events = new EventDispatcher<UpdateListener, MapPosition>() {
		@Override
		public void a(UpdateListener listener, Event event, MapPosition pos) {
			listener.onMapEvent(event, pos);
		}
	};

	private final ViewController mViewport = new ViewController();
	private final Animator mAnimator = new Animator(this);
	private final Layers mLayers = new Layers(this);
	private final IndoorMapController mIndoorMapController;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final MapPosition mLastPosition = new MapPosition();
	private final GLViewport mGLViewport = new GLViewport();
	private boolean mUpdatePending, mRenderPending, mClearMap, mFired;

	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			synchronized (Map.this) {
				mUpdatePending = false;
			}
			if (a() == 0 || b() == 0) {
				return;
			}
			MapPosition pos = new MapPosition();
			mViewport.getMapPosition(pos);
			Event event;
			if (mClearMap) {
				event = e;
			} else if (!mFired || changed(pos)) {
				event = f;
			} else {
				event = d;
			}
			mClearMap = false;
			mFired = true;
			mLastPosition.a(pos);
			events.a(event, pos);
			c();
		}
	};

	private final Runnable mRender = new Runnable() {
		@Override
		public void run() {
			synchronized (Map.this) {
				mRenderPending = false;
			}
			if (a() == 0 || b() == 0) {
				return;
			}
			// Layer renderers are updated here, on the main thread; in VTM this happens on the GL
			// render thread.
			mViewport.getMapPosition(mGLViewport.v);
			for (Layer layer : mLayers) {
				if (layer.getRenderer() != null) {
					layer.getRenderer().a(mGLViewport);
				}
			}
			if (MapRenderer.takeAnimateRequest()) {
				synchronized (Map.this) {
					if (!mRenderPending) {
						mRenderPending = true;
						mHandler.postDelayed(mRender, 16);
					}
				}
			}
		}
	};

	public Map() {
		mIndoorMapController = new IndoorMapController(this);
		events.bind(mIndoorMapController);
	}

	private boolean changed(MapPosition pos) {
		return pos.a_3 != mLastPosition.a_3 || pos.b != mLastPosition.b || pos.c != mLastPosition.c
				|| pos.bearing != mLastPosition.bearing || pos.tilt != mLastPosition.tilt;
	}

	public IndoorMapController getIndoorMapController() {
		return mIndoorMapController;
	}

	public ViewController viewport() {
		return mViewport;
	}

	public Animator animator() {
		return mAnimator;
	}

	public Layers layers() {
		return mLayers;
	}

	public void a(MapPosition pos) {
		mViewport.setMapPosition(pos);
		updateMap();
	}

	public void a(IRenderTheme theme) {
		// The theme is ignored and only the clear event follows; VTM's setTheme also hands it to
		// the base tile layer.
		mClearMap = true;
		updateMap();
	}

	public void b(MapPosition out) {
		mViewport.getMapPosition(out);
	}

	public MapPosition h() {
		MapPosition pos = new MapPosition();
		mViewport.getMapPosition(pos);
		return pos;
	}

	public int a() {
		return mViewport.mWidth;
	}

	public int b() {
		return mViewport.mHeight;
	}

	public synchronized void c() {
		if (!mRenderPending) {
			mRenderPending = true;
			mHandler.post(mRender);
		}
	}

	public synchronized void updateMap() {
		if (!mUpdatePending) {
			mUpdatePending = true;
			mHandler.post(mUpdate);
		}
	}
}
