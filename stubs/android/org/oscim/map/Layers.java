// Stand-in for the VTM library's Layers: the map's layer list; binds UpdateListener layers to the map events and passes gestures top-most first.
package org.oscim.map;

import java.util.AbstractList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;

public class Layers extends AbstractList<Layer> {

	private final Map mMap;
	private final CopyOnWriteArrayList<Layer> mLayers = new CopyOnWriteArrayList<Layer>();

	Layers(Map map) {
		mMap = map;
	}

	@Override
	public Layer get(int index) {
		return mLayers.get(index);
	}

	@Override
	public int size() {
		return mLayers.size();
	}

	/**
	 * A layer that is already in the list is added again in this stub, unlike VTM, which throws
	 * IllegalArgumentException for a layer added twice.
	 */
	@Override
	public void add(int index, Layer layer) {
		if (layer instanceof Map.UpdateListener) {
			mMap.events.bind((Map.UpdateListener) layer);
		}
		mLayers.add(index, layer);
		mMap.updateMap();
	}

	@Override
	public Layer remove(int index) {
		Layer layer = mLayers.remove(index);
		if (layer instanceof Map.UpdateListener) {
			mMap.events.unbind((Map.UpdateListener) layer);
		}
		mMap.updateMap();
		return layer;
	}

	public boolean handleGesture(Gesture g, MotionEvent e) {
		for (int i = mLayers.size() - 1; i >= 0; i--) {
			Layer layer = mLayers.get(i);
			if (layer instanceof GestureListener && ((GestureListener) layer).onGesture(g, e)) {
				return true;
			}
		}
		return false;
	}
}
