/*
 * Abstract tile source for indoor tiles addressed by building, floor and tile. It parses the base
 * URL once at construction and formats per-tile URLs from it. It also supplies the request headers
 * and HTTP engines that the data sources use to download tiles.
 */
package com.jalbemex.map3d.ds;

import com.jalbemex.map3d.IndoorMapInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.oscim.core.Tile;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.UrlTileSource;

public abstract class IndoorOnlineTileSource extends TileSource {

    /**
     * Base URL of the tile server
     */
    private final URL baseUrl;

    /**
     * Empty unless replaced; OkHttpEngine adds each entry as a header to every request it sends.
     */
    private Map<String, String> requestHeaders = Collections.emptyMap();

    private HttpEngine.Factory engineFactory;

    /**
     * A malformed base URL is rethrown as IllegalArgumentException, so a constructed source always
     * holds a parsed URL.
     */
    public IndoorOnlineTileSource(String baseUrl) {
        URL url;
        try {
            url = new URL(baseUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        this.baseUrl = url;
    }

    public IndoorOnlineTileSource(String baseUrl , int zoomMin , int zoomMax) {
        this(baseUrl);
        // The two bounds go into the inherited fields a_3 and b.
        a_3 = zoomMin ;
        b = zoomMax ;
    }

    /**
     * b() returns OpenResult.a with no checks, and c() does nothing.
     */
    @Override
    public OpenResult b() {
        return OpenResult.a;
    }

    @Override
    public void c() {

    }

    /**
     * Builds {base}/{building}/{floor}/{z}/{x}/{y}.itile
     */
    public String buildTileUrl(IndoorMapInfo indoorMapInfo, Tile tile) {
        // Example: building 7, floor F2 and tile values 18, 10, 20 give the base URL's text
        // followed by /7/F2/18/10/20.itile.
        return baseUrl + "/" + indoorMapInfo.getBuildId() + "/" + indoorMapInfo.getActivedFloor() + "/" + (int) tile.d+ "/" + tile.b +"/" + tile.c + ".itile";
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public HttpEngine createEngine() {
        // The factory is created on first use and then reused, so every engine it creates shares
        // its single OkHttpClient.
        if (engineFactory == null)
            engineFactory = new OkHttpEngine.OkHttpFactory();

        return engineFactory.create(this);
    }


    /**
     * Formats the path of a tile for a UrlTileSource.
     *
     */
    public interface TileUrlFormatter {
        String formatTilePath(UrlTileSource tileSource, Tile tile);
    }

}
