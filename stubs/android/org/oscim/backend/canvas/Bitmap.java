// Stand-in for the VTM library's Bitmap interface.
package org.oscim.backend.canvas;

public interface Bitmap {

	int getWidth();

	int getHeight();
}
