/*
 * Map feature pairing an optional geometry with an ordered attribute list, packed into and parsed
 * from a byte array. The accessors read attributes by fixed position, 0 id, 1 name, 2 latitude, 3
 * longitude, 4 uuid, 5 floor, 6 type, 7 timestamp, so the order of the list is part of the format.
 * A record is a geometry-type byte, the geometry body if any, an int attribute count, then each
 * attribute in turn.
 */
package com.solrotro.data.model;

import java.util.ArrayList;

/**
 * 地图要素，多边形
 * 
 */
public class Feature {
	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();
	private Geometry geometry;

	/**
	 * 默认构造函数
	 */
	public Feature() {
		this(null);
	}

	/**
	 * 构造函数
	 * 
	 * @param geometry
	 *            地理数据
	 */
	public Feature(Geometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * 获取地理空间数据
	 * 
	 * @return
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * 获取分类码
	 * 
	 * @return 分类码
	 */
	public int getType() {
		// A value of the wrong class, or a list with fewer than seven entries, raises an exception
		// that is caught, printed and turned into -1.
		try {
			return attributes.get(6)
					.getIntValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获得名称
	 * 
	 * @return 名称
	 */
	public String getName() {
		// No try here, so a list with fewer than two attributes throws IndexOutOfBoundsException
		// to the caller.
		return attributes.get(1).getStringValue();
	}

	/**
	 * 获得uuid，即要素所在楼层编号，如F3
	 */
	public String getUuid() {
		return attributes.get(4)
				.getStringValue();
	}

	/**
	 * 获得要素id
	 * 
	 * @return id
	 */
	public long getId() {
		try {
			return attributes.get(0)
					.getLongValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获得打包时间
	 * 
	 * @return 时间戳
	 */
	public long getTimestamp() {
		try {
			return attributes.get(7)
					.getLongValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获得层数
	 * 
	 * @return 层数
	 */
	public int getFloor() {
		try {
			return attributes.get(5)
					.getIntValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获得纬度信息
	 * 
	 * @return 返回纬度信息
	 */
	public double getLatitude() {
		try {
			return attributes
					.get(2).getDoubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获得经度信息
	 * 
	 * @return 经度信息
	 */
	public double getLongitude() {
		try {
			return attributes
					.get(3).getDoubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 映射二进制文件
	 * 
	 * @param bytesParam
	 *            二进制文件参数
	 * @param offset
	 *            偏移量
	 * @return 长度值
	 * @throws Exception
	 *             异常信息
	 */
	public int pack(byte[] bytesParam, int offset) throws Exception {
		int seek = offset;
		// Writes 0 as the type byte by default, then overwrites that same byte with the geometry's
		// type so unpack can tell whether a body follows.
		bytesParam[seek++] = 0x00;
		if (geometry != null) {
			bytesParam[offset] = geometry.getType();
			seek += geometry.pack(bytesParam, seek);
		}

		seek += PackUtils.packInt(attributes.size(), bytesParam,
				seek);

		for (Attribute attribute : attributes) {
			seek += attribute.pack(bytesParam, seek);
		}

		// Returns the bytes actually advanced, which includes each length reported by
		// Attribute.pack.
		return seek - offset;
	}

	/**
	 * 解析二进制文件
	 * 
	 * @param bytesParam
	 *            二进制流
	 * @param offset
	 *            偏移量
	 * @return 二进制文件长度
	 * 
	 */
	public int unpack(byte[] bytesParam, int offset)
			throws ArrayIndexOutOfBoundsException {
		int seek = offset;
		int type;
		type = bytesParam[seek++];
		// Only type 3 builds a Polygon and reads a body; any other type byte, including the 0
		// written when there is no geometry, skips straight to the attribute count.
		switch (type) {
		case 3:
			geometry = new Polygon();
			seek += geometry.unpack(bytesParam, seek);
			break;
		}

		// 读取属性值

		int count = PackUtils.unpackInt(bytesParam, seek);
		seek += 4;
		for (int i = 0; i < count; ++i) {
			Attribute attribute = new Attribute();
			seek += attribute.unpack(bytesParam, seek);
			// Appends to the existing list, so unpacking into a Feature that already has
			// attributes shifts the fixed positions the accessors rely on.
			attributes.add(attribute);
		}

		return seek - offset;
	}

	/**
	 * 获得打包后的大小
	 * 
	 * @return
	 */
	public int getPackedSize() {
		int packedSize = 0;
		if (geometry != null) {
			packedSize += geometry.getPackedSize();
		}
		for (Attribute attribute : attributes) {
			packedSize += attribute.getPackedSize();
		}
		// Adds 1 for the type byte and 4 for the attribute count.
		return packedSize + 1 + 4;
	}

}
