/*
 * Ring of Coordinate points that serialises to a 4-byte count followed by each point's packed
 * bytes. pack and unpack both return the bytes consumed, so enclosing records can chain offsets.
 */
package com.solrotro.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形：int点数加上各点(E6经度, E6纬度)，首尾点相同
 */
public class Polygon extends Geometry {

	private List<Coordinate> coordinates = new ArrayList<Coordinate>();

	public Polygon() {
		super((byte) 3);
	}

	/**
	 * 获取边界点，x为经度×1000000，y为纬度×1000000
	 */
	public List<Coordinate> getCoordinates() {
		return coordinates;
	}

	@Override
	public int pack(byte[] bytesParam, int offset) {
		int seek = offset;
		seek += PackUtils.packInt(coordinates.size(), bytesParam, seek);
		for (Coordinate coordinate : coordinates) {
			seek += coordinate.pack(bytesParam, seek);
		}
		return seek - offset;
	}

	@Override
	public int getPackedSize() {
		// Assumes every Coordinate packs to the same size as a fresh one. With points of s bytes,
		// n points give 4 + n·s.
		return 4 + coordinates.size() * new Coordinate().getByteSize();
	}

	@Override
	public int unpack(byte[] bytesParam, int offset) {
		int seek = offset;
		int count = PackUtils.unpackInt(bytesParam, seek);
		seek += 4;
		// Clearing first makes unpack replace, rather than append to, any points already held, so
		// one object can be reused.
		coordinates.clear();
		for (int i = 0; i < count; i++) {
			Coordinate coordinate = new Coordinate();
			seek += coordinate.unpack(bytesParam, seek);
			coordinates.add(coordinate);
		}
		return seek - offset;
	}
}
