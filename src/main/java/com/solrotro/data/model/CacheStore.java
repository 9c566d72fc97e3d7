/*
 * Process-wide singleton whose clear call empties the TileCache singleton and returns the number
 * of tiles removed.
 */
package com.solrotro.data.model;

/**
 * 地图缓存的统一入口
 */
public class CacheStore {

	private static final CacheStore instance = new CacheStore();

	public static CacheStore getInstance() {
		return instance;
	}

	/**
	 * 清除全部瓦片缓存
	 * 
	 * @return 清除的条目数
	 */
	public int clear() {
		return TileCache.getInstance().clear();
	}
}
