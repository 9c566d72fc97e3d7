// Stand-in for the VTM library's GeometryBuffer: points (a) and per-part point counts (b, ended by -1).
package org.oscim.core;

import java.util.Arrays;

public class GeometryBuffer {

	public float[] a;
	public int[] b;
	int pointPos, indexPos;

	public GeometryBuffer(int numPoints, int numIndices) {
		a = new float[Math.max(2, numPoints * 2)];
		b = new int[Math.max(2, numIndices)];
		b();
	}

	public GeometryBuffer b() {
		pointPos = 0;
		indexPos = 0;
		b[0] = 0;
		b[1] = -1;
		return this;
	}

	public GeometryBuffer e() {
		return this;
	}

	public GeometryBuffer g() {
		if (b[indexPos] > 0) {
			if (indexPos + 2 >= b.length) {
				b = Arrays.copyOf(b, (indexPos + 2) * 2);
			}
			indexPos++;
			b[indexPos] = 0;
			b[indexPos + 1] = -1;
		}
		return this;
	}

	public void a(float x, float y) {
		if (pointPos + 2 > a.length) {
			a = Arrays.copyOf(a, a.length * 2);
		}
		a[pointPos++] = x;
		a[pointPos++] = y;
		b[indexPos] += 2;
	}
}
