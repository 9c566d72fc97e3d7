// Stand-in for the VTM library's MotionEvent: touch position in view pixels, b() = x, c() = y.
package org.oscim.event;

public abstract class MotionEvent {

	public abstract float b();

	public abstract float c();
}
