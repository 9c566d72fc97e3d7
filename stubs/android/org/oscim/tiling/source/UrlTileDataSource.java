// Stand-in for the VTM library's UrlTileDataSource; the code uses only its class (as a logger name).
package org.oscim.tiling.source;

public class UrlTileDataSource {
}
