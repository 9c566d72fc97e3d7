/*
 * Typed map-feature attribute value that serialises to and from a byte array through PackUtils. A
 * one-byte type code selects the representation: 0 int, 1 string, 2 long, 3 double, 4 short, 5
 * byte. pack writes the type byte then the value, unpack reads them back in the same order, and
 * both return getPackedSize, computed from type and value rather than from bytes moved. Typed
 * getters return 0 when the value is null and throw when the stored object is of another class, so
 * the setter used and the type must agree.
 */
package com.solrotro.data.model;

/**
 * 地图要素属性
 */
public class Attribute {

	// 属性值
	private Object value;

	/**
	 * Defaults to 1, string, for instances made by the no-argument constructor until unpack
	 * assigns a type.
	 */
	private int type = 1; // [0]整形, [1]字符串
							// [2]长整形,[3]double浮点,[4]short短整形,[5]byte字节型

	/**
	 * 默认构造器
	 */
	public Attribute() {
	}

	/**
	 * 
	 * @param type
	 *            [0]整形, [1]字符串 [2]长整形,[3]double浮点,[4]short短整形,[5]byte字节型
	 * @param value
	 *            值对象
	 * @throws Exception
	 */
	public Attribute(int type, Object value) throws Exception {
		this.type = type;
		// A type code outside 0 to 5 is still stored, but no setter runs and the value stays null.
		switch (type) {
		case 0:
			setIntValue(value);
			break;
		case 1:
			setValue(value);
			break;
		case 2:
			setLongValue(value);
			break;
		case 3:
			setDoubleValue(value);
			break;
		case 4:
			setShortValue(value);
			break;
		case 5:
			setByteValue(value);
			break;
		}
	}

	/**
	 * 序列化方法
	 * 
	 * @param bytesParam
	 *            序列化参数
	 * @param offset
	 *            偏移量
	 * @return 序列化后的长度
	 * @throws Exception
	 */
	public int pack(byte[] bytesParam, int offset) throws Exception {
		int seek = offset;
		// The type byte goes first so unpack can pick the decoder before reading the value.
		bytesParam[seek++] = (byte) type;

		switch (type) {
		case 0:
			seek += PackUtils.packInt(getIntValue(),
					bytesParam, seek);
			break;
		case 1:
			seek += PackUtils.packString(
					getStringValue(), bytesParam, seek);
			break;
		case 2:
			seek += PackUtils.packLong(getLongValue(),
					bytesParam, seek);
			break;
		case 3:
			seek += PackUtils.packDouble(
					getDoubleValue(), bytesParam, seek);
			break;
		case 4:
			seek += PackUtils.packShort(getShortValue(),
					bytesParam, seek);
			break;
		case 5:
			seek += PackUtils.packByte(getByteValue(),
					bytesParam, seek);
			break;
		}

		// The length comes from getPackedSize, not from seek - offset; Feature.pack advances its
		// cursor by this figure, so it has to match the bytes PackUtils wrote.
		return getPackedSize();
	}

	/**
	 * 将内存数据反序列化为属性值
	 * 
	 * @param bytesParam
	 *            需要反序列化的数据
	 * @param offset
	 *            偏移量
	 * @return 反序列化的内存大小
	 */
	public int unpack(byte[] bytesParam, int offset) {
		int seek = offset;
		// The byte is sign-extended into type; only codes 0 to 5 decode a value, and any other
		// code leaves value as it was and reports a size of 1.
		type = bytesParam[seek++];

		switch (type) {
		case 0:
			value = PackUtils.unpackInt(bytesParam,
					seek);
			break;
		case 1:
			value = PackUtils.unpackString(bytesParam,
					seek);
			break;
		case 2:
			value = PackUtils.unpackLong(bytesParam,
					seek);
			break;
		case 3:
			value = PackUtils.unpackDouble(bytesParam,
					seek);
			break;
		case 4:
			value = PackUtils.unpackShort(bytesParam,
					seek);
			break;
		case 5:
			value = PackUtils.unpackByte(bytesParam,
					seek);
			break;
		}

		return getPackedSize();
	}

	/**
	 * 获取序列化后的占用内存长度
	 * 
	 * @return 长度值（byte单位）
	 */
	public int getPackedSize() {
		// Sizes include the type byte: int 1+4=5, long and double 1+8=9, short 1+2=3, byte 1+1=2.
		// A string counts 1 + 4 + 2 per character, so "abc" is 1+4+6=11 and a null or empty string
		// is 5.
		int packedSize;
		switch (type) {
		case 0:
			packedSize = 5;
			break;
		case 1:
			packedSize = 1 + 4 + (this.value == null ? 0 : this.value.toString()
					.length()) * 2;
			break;
		case 2:
			packedSize = 9;
			break;
		case 3:
			packedSize = 9;
			break;
		case 4:
			packedSize = 3;
			break;
		case 5:
			packedSize = 2;
			break;
		default:
			packedSize = 1;
		}
		return packedSize;
	}

	/**
	 * 设置Double值
	 * 
	 * @param obj
	 *            属性值
	 * @throws Exception
	 *             参数不合法
	 */
	public void setDoubleValue(Object obj) throws Exception {
		// Null, empty or whitespace-only input clears the value; any other text must parse as a
		// double or NumberFormatException propagates.
		if (obj == null || obj.toString().trim().isEmpty()) {
			value = null;
		} else {
			try {
				value = Double.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				throw e;
			}

		}
	}

	/**
	 * 获取属性值Double类型
	 * 
	 * @return Double值
	 * @throws Exception
	 *             抛出异常
	 */
	public double getDoubleValue() throws Exception {
		double d;
		// Null reads as 0, so an unset attribute packs as zero.
		if (value == null)
			d = 0;
		else if (value instanceof Double)
			d = (Double) value;
		else
			throw new Exception("Illegal parameter.");
		return d;
	}

	/**
	 * 设置Long值
	 * 
	 * @param obj
	 *            Object类型
	 * @throws Exception
	 *             抛出异常
	 */
	public void setLongValue(Object obj) throws Exception {
		if (obj == null || obj.toString().trim().isEmpty()) {
			value = null;
		} else {
			try {
				// Parsing goes through toString, so Integer 7 becomes Long 7 while "7.0" throws
				// NumberFormatException.
				value = Long.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				throw e;
			}
		}
	}

	/**
	 * 获取属性值Long类型
	 * 
	 * @return Long值
	 * @throws Exception
	 *             抛出异常
	 */
	public long getLongValue() throws Exception {
		long l;
		if (value == null)
			l = 0L;
		else if (value instanceof Long)
			l = (Long) value;
		else
			throw new Exception("Illegal parameter.");
		return l;
	}

	/**
	 * 设置Short值
	 * 
	 * @param obj
	 *            Object类型
	 * @throws Exception
	 *             抛出异常
	 */
	public void setShortValue(Object obj) throws Exception {
		if (obj == null || obj.toString().trim().isEmpty()) {
			value = null;
		} else {
			try {
				// Short.valueOf rejects values outside -32768 to 32767, e.g. "40000" throws
				// NumberFormatException.
				value = Short.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				throw e;
			}
		}
	}

	/**
	 * 获取属性值Short类型
	 * 
	 * @return Short值
	 * @throws Exception
	 *             抛出异常
	 */
	public short getShortValue() throws Exception {
		short s;
		if (value == null)
			s = 0;
		else if (value instanceof Short)
			s = (Short) value;
		else
			throw new Exception("Illegal parameter.");
		return s;
	}

	/**
	 * 设置Byte值
	 * 
	 * @param obj
	 *            Object类型
	 * @throws Exception
	 *             抛出异常
	 */
	public void setByteValue(Object obj) throws Exception {
		// Unlike the other setters, only null clears the value; an empty or blank string reaches
		// Byte.valueOf and throws NumberFormatException.
		if (obj == null) {
			value = null;
		} else {
			try {
				value = Byte.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				throw e;
			}

		}
	}

	/**
	 * 获取属性值Byte类型
	 * 
	 * @return Byte值
	 * @throws Exception
	 *             抛出异常
	 */
	public byte getByteValue() throws Exception {
		byte b;
		if (value == null) {
			b = 0;
		} else if (value instanceof Byte) {
			b = (Byte) value;
		} else
			throw new Exception("Illegal parameter.");
		return b;
	}

	/**
	 * 设置Integer值
	 * 
	 * @param obj
	 *            值
	 * @throws Exception
	 */
	public void setIntValue(Object obj) throws Exception {
		if (obj == null || obj.toString().trim().isEmpty()) {
			value = null;
		} else {
			try {
				value = Integer.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				throw e;
			}

		}
	}

	/**
	 * 获取属性值Integer类型
	 * 
	 * @return Integer值
	 * @throws Exception
	 *             抛出异常
	 */
	public int getIntValue() throws Exception {
		int i;
		if (value == null)
			i = 0;
		else if (value instanceof Integer)
			i = (Integer) value;
		else
			throw new Exception("Illegal parameter.");
		return i;
	}

	/**
	 * 设置属性值 <br>
	 * 可以设置为整形,字符串
	 * 
	 * @param obj
	 * @throws Exception
	 */
	public void setValue(Object obj) throws Exception {
		// Handles only types 0 to 3; for 4, 5 or an unknown code a non-null value throws a plain
		// Exception, while null still clears the value.
		if (obj == null) {
			this.value = null;
			return;
		}

		if (type == 0) {
			try {
				this.value = Integer.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				throw e;
			}
		} else if (type == 1)
			this.value = obj.toString();
		else if (type == 2) {
			try {
				this.value = Long.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				throw e;
			}
		} else if (type == 3) {
			try {
				this.value = Double.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				throw e;
			}
		} else
			throw new Exception("Illegal parameter.");

	}

	/**
	 * 获取字符串值
	 * 
	 * @return 原始值
	 */
	public String getStringValue() {
		// Null reads as an empty string and any other value is rendered with toString, so int 42
		// yields "42".
		return value == null ? "" : value.toString();
	}

	public static void main(String[] args) {
		Attribute att = null;
		try {

			// Type 0 with Double 3.3 goes through setIntValue, where Integer.valueOf("3.3") throws
			// NumberFormatException, so the print is skipped and the stack trace printed instead.
			att = new Attribute(0, Double.valueOf(3.3));

			System.out.print(att);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
