// Stand-in for the VTM library's Gesture types passed to GestureListener layers.
package org.oscim.event;

public abstract class Gesture {

	public static final class Tap extends Gesture {
	}

	public static final class LongPress extends Gesture {
	}

	public static final Gesture TAP = new Tap();
	public static final Gesture LONG_PRESS = new LongPress();
}
