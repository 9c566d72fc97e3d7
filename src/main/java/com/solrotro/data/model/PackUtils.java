/*
 * Static helpers that write primitives and strings into a caller-supplied byte array at a given
 * offset and read them back. Each pack method returns the number of bytes it wrote, so callers can
 * advance a running offset, as Polygon.pack does. Unpack methods return the value rather than a
 * size, so callers must add the fixed width themselves, or 4 + 2 × length for strings. No bounds
 * are checked: the array must already be large enough.
 */
package com.solrotro.data.model;

/**
 * 基本类型与字节数组的互相转换，高位在前(big-endian)。
 * 字符串为int字符数加上每字符两字节(UTF-16)。
 */
public class PackUtils {

	public static int packInt(int value, byte[] bytesParam, int offset) {
		for (int i = 0; i < 4; i++) {
			// Byte i takes bits 31-24, then 23-16, and so on, so 0x01020304 is stored as 01 02 03
			// 04. The cast keeps only the low 8 bits of each shift.
			bytesParam[offset + i] = (byte) (value >>> (24 - 8 * i));
		}
		return 4;
	}

	public static int packLong(long value, byte[] bytesParam, int offset) {
		for (int i = 0; i < 8; i++) {
			bytesParam[offset + i] = (byte) (value >>> (56 - 8 * i));
		}
		return 8;
	}

	public static int packShort(short value, byte[] bytesParam, int offset) {
		bytesParam[offset] = (byte) (value >>> 8);
		bytesParam[offset + 1] = (byte) value;
		return 2;
	}

	public static int packByte(byte value, byte[] bytesParam, int offset) {
		bytesParam[offset] = value;
		return 1;
	}

	public static int packDouble(double value, byte[] bytesParam, int offset) {
		return packLong(Double.doubleToLongBits(value), bytesParam, offset);
	}

	public static int packString(String value, byte[] bytesParam, int offset) {
		// The int prefix holds the char count, not the byte count. For example, "ab" packs as 00
		// 00 00 02 00 61 00 62 and returns 8.
		int seek = offset + packInt(value.length(), bytesParam, offset);
		for (int i = 0; i < value.length(); i++) {
			seek += packShort((short) value.charAt(i), bytesParam, seek);
		}
		return seek - offset;
	}

	public static int unpackInt(byte[] bytesParam, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Masking with 0xff stops sign extension of negative bytes; without it a byte 0xff
			// would turn the whole result to -1.
			value = (value << 8) | (bytesParam[offset + i] & 0xff);
		}
		return value;
	}

	public static long unpackLong(byte[] bytesParam, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (bytesParam[offset + i] & 0xff);
		}
		return value;
	}

	public static short unpackShort(byte[] bytesParam, int offset) {
		// Both bytes are masked before they are combined, and the final cast restores the sign, so
		// ff fe yields -2.
		return (short) (((bytesParam[offset] & 0xff) << 8) | (bytesParam[offset + 1] & 0xff));
	}

	public static byte unpackByte(byte[] bytesParam, int offset) {
		return bytesParam[offset];
	}

	public static double unpackDouble(byte[] bytesParam, int offset) {
		return Double.longBitsToDouble(unpackLong(bytesParam, offset));
	}

	public static String unpackString(byte[] bytesParam, int offset) {
		int length = unpackInt(bytesParam, offset);
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Chars sit after the 4-byte prefix, two bytes each. Because this returns the string
			// and not its size, a caller must skip 4 + 2 × length bytes to reach the next field.
			chars[i] = (char) unpackShort(bytesParam, offset + 4 + 2 * i);
		}
		return new String(chars);
	}
}
