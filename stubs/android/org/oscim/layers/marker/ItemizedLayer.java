// Stand-in for the VTM library's ItemizedLayer; the code uses only its class (for a logger) and its gesture listener interface.
package org.oscim.layers.marker;

public abstract class ItemizedLayer {

	public interface OnItemGestureListener<T> {
		boolean onItemSingleTapUp(int index, T item);

		boolean onItemLongPress(int index, T item);
	}
}
