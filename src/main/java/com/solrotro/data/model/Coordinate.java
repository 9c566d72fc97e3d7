/*
 * Integer x/y point packed through PackUtils as two consecutive ints into a fixed 8-byte record.
 */
package com.solrotro.data.model;

/**
 * 点对象
 * 
 * 
 */
public class Coordinate {

	/**
	 * 紧缩后的长度字节
	 */
	private static final int BYTE_SIZE = 8;

	/** x坐标 */
	public int x;
	/** y坐标 */
	public int y;

	public Coordinate() {
	}

	/**
	 * 构造器
	 * @param x x坐标
	 * @param y y坐标
	 */
	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 将当前对象按照数据时规范Pack成二进制文件
	 * 
	 * @param bytesParam
	 *            Pack参数(字节流)
	 * @param offset
	 *            数据偏移量
	 * @return 数据的长度
	 */
	public int pack(byte[] bytesParam, int offset)
			throws ArrayIndexOutOfBoundsException {
		int seek = offset;
		// x precedes y, and unpack reads them in the same order.
		seek += PackUtils.packInt(x, bytesParam, seek);
		seek += PackUtils.packInt(y, bytesParam, seek);
		// Returns the fixed size rather than seek - offset, so callers stay aligned only while
		// packInt writes 4 bytes per value.
		return BYTE_SIZE;
	}

	/**
	 * 反序列化方法
	 * 
	 * @param bytesParam
	 *            需要反序列化的二进制参数
	 * @param offset
	 *            数据偏移量
	 * @return 解析数据的长度
	 */
	public int unpack(byte[] bytesParam, int offset)
			throws ArrayIndexOutOfBoundsException {
		int seek = offset;
		x = PackUtils.unpackInt(bytesParam, seek);
		// Steps by a hard-coded 4 per int, matching the 4-byte step that BYTE_SIZE assumes.
		seek += 4;
		y = PackUtils.unpackInt(bytesParam, seek);
		seek += 4;
		return BYTE_SIZE;
	}

	/**
	 * 获取Pack后的字节长度
	 */

	public int getByteSize() {
		return BYTE_SIZE;
	}

}
