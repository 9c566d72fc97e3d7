// Stand-in for the VTM library's UrlTileSource; the code uses it only as a parameter type.
package org.oscim.tiling.source;

import org.oscim.tiling.TileSource;

public abstract class UrlTileSource extends TileSource {
}
