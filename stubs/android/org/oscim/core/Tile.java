// Stand-in for the VTM library's Tile: x/y/zoom of a map tile, readable under both field names the code uses.
package org.oscim.core;

public class Tile {

	public static int a = 400;

	public final int b, c;
	public final byte d;
	public final int tileX, tileY;
	public final byte zoomLevel;

	public Tile(int tileX, int tileY, byte zoomLevel) {
		this.b = this.tileX = tileX;
		this.c = this.tileY = tileY;
		this.d = this.zoomLevel = zoomLevel;
	}

	@Override
	public String toString() {
		return "[X:" + tileX + ", Y:" + tileY + ", Z:" + zoomLevel + "]";
	}
}
