/*
 * Abstract base for packable geometries: subclasses supply pack, unpack and getPackedSize, each
 * returning a byte count, and carry a one-byte type code that Feature writes ahead of the body.
 */
package com.solrotro.data.model;

/**
 * 要素结构体
 * 
 */
public abstract class Geometry {

	/**
	 * This initial value is always replaced by the constructor argument.
	 */
	protected byte type = 3;

	public Geometry(byte type) {
		this.type = type;
	}

	/**
	 * 映射二进制文件
	 * 
	 * @param bytesParam
	 *            二进制文件参数
	 * @param offset
	 *            偏移量
	 * @return 长度值
	 */
	public abstract int pack(byte[] bytesParam, int offset);

	/**
	 * 获得打包后大小
	 * 
	 * @return
	 */
	public abstract int getPackedSize();

	/**
	 * 解析返回值
	 * 
	 * @param bytesParam
	 *            二进制流
	 * @param offset
	 *            偏移量
	 * @return 长度值
	 */
	public abstract int unpack(byte[] bytesParam, int offset);

	/**
	 * 获取类型
	 * 
	 * @return
	 */
	public byte getType() {
		return this.type;
	}

}
