// Stand-in for the VTM library's Paint interface; only its line cap type is used.
package org.oscim.backend.canvas;

public interface Paint {

	enum Cap {
		/**
		 * Only ROUND here; VTM's Cap also has BUTT and SQUARE.
		 */
		ROUND
	}
}
