// Stand-in for the VTM library's GestureListener: layers that take taps and long presses.
package org.oscim.event;

public interface GestureListener {

	boolean onGesture(Gesture g, MotionEvent e);
}
