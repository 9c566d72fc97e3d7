// Stand-in for the VTM library's GLViewport: the map position (v) of the frame being rendered.
package org.oscim.renderer;

import org.oscim.core.MapPosition;

public class GLViewport {

	public final MapPosition v = new MapPosition();
}
