// Stand-in for the VTM library's TileSource: zoom range (a_3, b), a() = new data source, b() = open, c() = close.
package org.oscim.tiling;

public abstract class TileSource {

	public static class OpenResult {
		public static final OpenResult a = new OpenResult();
	}

	protected int a_3, b;

	public abstract ITileDataSource a();

	public abstract OpenResult b();

	public abstract void c();
}
