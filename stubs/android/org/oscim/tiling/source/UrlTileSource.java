// Stand-in for the VTM library's UrlTileSource; the code uses it only as a parameter type.
package org.oscim.tiling.source;

public class UrlTileSource {
}
