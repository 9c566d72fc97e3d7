/*
 * Immutable cache entry tying a parsed ITile to its timestamp, key and tile address. Zoom, x and y
 * are copied out of the Tile at construction, so later changes to that Tile do not affect the
 * entry. Equality and hashCode use timestamp, key, x, y and zoom but never the tile itself, so two
 * entries for the same address and timestamp match as map keys even when they hold different ITile
 * instances.
 */
package com.solrotro.data.model;

import org.oscim.core.Tile;

/**
 * 存放室内地图瓦片数据，方便之后查询时返回。
 */
public class IndoorTileCache {

	/**
	 * 当前的瓦片数据
	 */
	private final ITile tile;

	/**
	 * 当前瓦片对应的时间戳
	 */
	private final long timestamp;

	/**
	 * 瓦片key
	 */
	private final String key;

	private final int zoom;

	private final int x;

	private final int y;

	/**
	 * 瓦片对象
	 * 
	 * @param tile
	 * @param timestamp
	 * @param key
	 * @param tileId
	 */
	public IndoorTileCache(ITile tile, long timestamp, String key,
			Tile tileId) {
		this.tile = tile;
		this.timestamp = timestamp;
		this.key = key;
		// tileId must be non-null, since its fields are read directly.
		this.zoom = tileId.zoomLevel;
		this.x = tileId.tileX;
		this.y = tileId.tileY;
	}

	public ITile getTile() {
		return tile;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getKey() {
		return key;
	}

	public int getZoom() {
		return zoom;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public String toString() {
		// Concatenates without separators: timestamp 1, key "a", zoom 2, x 3, y 4 gives "1a234";
		// equals and hashCode do not use it.
		return String.valueOf(timestamp) + key + zoom + x + y;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves, as
		// Long.hashCode does.
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + x;
		result = prime * result + y;
		result = prime * result + zoom;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof IndoorTileCache))
			return false;
		IndoorTileCache other = (IndoorTileCache) obj;
		if (timestamp != other.timestamp)
			return false;
		// A null key equals only another null key.
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (x != other.x)
			return false;
		if (y != other.y)
			return false;
		if (zoom != other.zoom)
			return false;
		return true;
	}

}
