/*
 * Tile of map features read from or written to a length-prefixed binary stream. The stream holds a
 * big-endian int byte count, then that many bytes: a version int, a feature count int and the
 * packed features. Parsing happens once, in the stream constructor, and the raw bytes are kept so
 * save writes them back unchanged; a tile built with the no-argument constructor has no bytes
 * until save serialises its feature list.
 */
package com.solrotro.data.model;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ITile {
	private ArrayList<Feature> features = new ArrayList<Feature>();

	private byte[] data;

	public ITile() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param inputStream
	 *            输入流
	 * @throws IOException
	 *             输入输出异常
	 */
	public ITile(InputStream inputStream) throws IOException {
		super();
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		int length = dataInputStream.readInt();
		if (length < 0) {
			throw new IOException("Invalid tile length: " + length);
		}
		// The bytes are kept as read; parseFeatures starts at offset 0 of this array.
		data = readBytes(dataInputStream, length);
		parseFeatures(data, 0);
	}

	private static byte[] readBytes(DataInputStream in, int length)
			throws IOException {
		// Reads in 8 KB chunks, so a large declared length only grows the buffer as bytes actually
		// arrive, and a stream that ends early throws EOFException instead of returning short
		// data.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (read < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

	/**
	 * 获取feature数目
	 * 
	 * @return feature数目
	 */
	public int getFeatureCount() {
		return features.size();
	}

	/**
	 * 获取index对应的feature
	 * 
	 * @param index
	 *            顺序
	 * @return 地图要素
	 */
	public Feature getFeature(int index) {
		return features.get(index);
	}

	/**
	 * 二进制文件输出
	 * 
	 * @param file
	 *            文件名称
	 * @throws Exception
	 *             异常反馈
	 */
	public void save(File file) throws Exception {
		DataOutputStream dataOutputStream = new DataOutputStream(
				new FileOutputStream(file));
		// Serialises only when no bytes were read, so a tile loaded from a stream is saved byte
		// for byte.
		if (data == null) {
			data = serialize();
		}
		dataOutputStream.writeInt(data.length);
		dataOutputStream.write(data);
		dataOutputStream.close();
	}

	private int parseFeatures(byte[] bytesParam, int offset) {
		int seek = offset;
		// 版本号，读取后不使用
		PackUtils.unpackInt(bytesParam, seek);
		seek += 4;
		int featureCount = PackUtils.unpackInt(bytesParam, seek);
		seek += 4;
		for (int i = 0; i < featureCount; ++i) {
			Feature feature = new Feature();
			seek += feature.unpack(bytesParam, seek);
			features.add(feature);
		}
		return seek - offset;
	}

	private byte[] serialize() throws Exception {
		int dataSize = 8;
		for (Feature feature : features) {
			// Per-feature estimates plus 8 for the two header ints; the array is exactly this
			// size, so each Feature.pack must stay within its getPackedSize.
			dataSize += feature.getPackedSize(); // 估计的数目
		}
		byte[] bytes = new byte[dataSize];
		int seek = 0;
		// 1000000 fills the header slot that parseFeatures reads and ignores.
		seek += PackUtils.packInt(1000000,
				bytes, seek);
		seek += PackUtils.packInt(features.size(), bytes,
				seek);

		for (Feature feature : features) {
			seek += feature.pack(bytes, seek);
		}
		return bytes;
	}
}
