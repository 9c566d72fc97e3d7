/*
 * In-memory map of indoor tiles keyed by building id, floor, zoom, x and y. Every public method
 * synchronizes on the singleton so loader threads can share it. put replaces an entry with the
 * same key, and get returns null on a miss.
 */
package com.solrotro.data.model;

import java.util.HashMap;

import org.oscim.core.Tile;

/**
 * 内存中的室内瓦片缓存，按建筑、楼层和瓦片号存取，供多个加载线程共用。
 */
public class TileCache {

	private static final TileCache instance = new TileCache();

	private final HashMap<String, IndoorTileCache> tiles = new HashMap<String, IndoorTileCache>();

	public static TileCache getInstance() {
		return instance;
	}

	/**
	 * 未缓存时返回null
	 */
	public synchronized ITile get(long buildId, String floor, Tile tile) {
		IndoorTileCache cache = tiles.get(key(buildId, floor, tile));
		return cache == null ? null : cache.getTile();
	}

	public synchronized void put(long buildId, String floor, ITile iTile, Tile tile) {
		tiles.put(key(buildId, floor, tile), new IndoorTileCache(iTile,
				System.currentTimeMillis(), buildId + "/" + floor, tile));
	}

	/**
	 * 清空缓存，返回清除的瓦片数
	 */
	public synchronized int clear() {
		int count = tiles.size();
		tiles.clear();
		return count;
	}

	private static String key(long buildId, String floor, Tile tile) {
		// For example, build 7, floor "F2" and a tile at zoom 18, x 100, y 200 give
		// "7/F2/18/100/200". A null floor becomes the text "null".
		return buildId + "/" + floor + "/" + tile.zoomLevel + "/" + tile.tileX + "/" + tile.tileY;
	}
}
