/*
 * Declares an engine, built per IndoorOnlineTileSource by the nested Factory, that sends a request
 * for a map and tile, reads back an InputStream, accepts a cache OutputStream and closes.
 */
package com.jalbemex.map3d.ds;

import com.jalbemex.map3d.IndoorMapInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.oscim.core.Tile;

public interface HttpEngine {

	interface Factory {

		HttpEngine create(IndoorOnlineTileSource tileSource);
	}

	void close();

	void sendRequest(IndoorMapInfo mapInfo,Tile tile) throws IOException;

	boolean requestCompleted(boolean success);

	InputStream read() throws IOException;

	void setCache(OutputStream os);
}
