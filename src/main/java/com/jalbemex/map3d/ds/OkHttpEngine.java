/*
 * Performs one blocking OkHttp request per sendRequest call. The URL comes from the tile source's
 * buildTileUrl for the building, floor and tile, and the source's headers are added. The body
 * stream of the last successful response is kept and returned by read, so callers must call
 * sendRequest before read. A non-success status throws IOException. close and setCache do nothing,
 * and requestCompleted returns false.
 */
package com.jalbemex.map3d.ds;

import com.jalbemex.map3d.IndoorMapInfo;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import org.oscim.core.Tile;

public class OkHttpEngine implements HttpEngine {
    /**
     * Null until the first successful request; each later success replaces it.
     */
    private InputStream stream;

    private final OkHttpClient client;
    private final IndoorOnlineTileSource source;

    public OkHttpEngine(OkHttpClient client, IndoorOnlineTileSource source) {
        this.client = client;
        this.source = source;
    }

    @Override
    public InputStream read() throws IOException {
        return stream;
    }

    @Override
    public void sendRequest(IndoorMapInfo indoorMapInfo , Tile tile) throws IOException {
        if (tile == null)
            throw new IllegalArgumentException("Tile cannot be null.");


        // If the built string is not a valid URL, MalformedURLException is thrown, which is an
        // IOException.
        URL url = new URL(source.buildTileUrl(indoorMapInfo , tile));

        Request.Builder request = new Request.Builder().url(url);
        // Headers must be added before execute, which sends the request.
        for (Map.Entry<String, String> header : source.getRequestHeaders().entrySet())
            request.addHeader(header.getKey(), header.getValue());

        Response response = client.newCall(request.build()).execute();
        // Error responses throw an IOException here, so no stream is stored.
        if (!response.isSuccessful())
            throw new IOException("HTTP " + response.code() + " " + url);
        // The stream stays open; consuming it is left to whoever calls read.
        stream = response.body().byteStream();
    }

    @Override
    public void close() {
    }

    @Override
    public void setCache(OutputStream os) {

    }

    @Override
    public boolean requestCompleted(boolean success) {
        return false;
    }

    /**
     * Each factory owns one OkHttpClient, shared by every engine it creates.
     */
    public static class OkHttpFactory implements HttpEngine.Factory {
        private final OkHttpClient client = new OkHttpClient();

        @Override
        public HttpEngine create(IndoorOnlineTileSource source) {
            return new OkHttpEngine(client, source);
        }
    }
}
