// Stand-in for the VTM library's MapRenderer: c() (animate) asks the map for another frame.
package org.oscim.renderer;

public final class MapRenderer {

	private static volatile boolean animate;

	public static void c() {
		animate = true;
	}

	public static boolean takeAnimateRequest() {
		boolean requested = animate;
		animate = false;
		return requested;
	}
}
