/*
 * Loads a native library once, when this class is first initialized.
 */
package com.jalbemex.map3d.vmap;

public class readmap {

	static {
		// If the library cannot be found or linked, this throws UnsatisfiedLinkError and class
		// initialization fails.
		System.loadLibrary("MapInterfaceSo");
	}
}
