// Stand-in for the VTM library's LineClipper (Cohen-Sutherland): a(x,y) starts a line, b(x,y) returns 1 inside / 0 outside / -1 clipped, a(out, off) gives the clipped segment ending at (c, d).
package org.oscim.utils.geom;

public class LineClipper {

	private static final int INSIDE = 0, LEFT = 1, RIGHT = 2, BOTTOM = 4, TOP = 8;

	private final float xmin, ymin, xmax, ymax;
	private float mPrevX, mPrevY;
	private int mPrevOutcode;
	private float outX1, outY1;
	public float c, d;

	public LineClipper(float minx, float miny, float maxx, float maxy) {
		xmin = minx;
		ymin = miny;
		xmax = maxx;
		ymax = maxy;
	}

	public void a(float x, float y) {
		mPrevX = x;
		mPrevY = y;
		mPrevOutcode = outcode(x, y);
	}

	public int b(float x, float y) {
		int outcode = outcode(x, y);
		int result;
		if ((mPrevOutcode | outcode) == INSIDE) {
			result = 1;
		} else if ((mPrevOutcode & outcode) != 0) {
			result = 0;
		} else {
			result = clip(mPrevX, mPrevY, x, y, mPrevOutcode, outcode) ? -1 : 0;
		}
		mPrevOutcode = outcode;
		mPrevX = x;
		mPrevY = y;
		return result;
	}

	public float[] a(float[] out, int offset) {
		if (out == null || out.length < offset + 4) {
			out = new float[offset + 4];
		}
		out[offset] = outX1;
		out[offset + 1] = outY1;
		out[offset + 2] = c;
		out[offset + 3] = d;
		return out;
	}

	private int outcode(float x, float y) {
		int code = INSIDE;
		if (x < xmin) {
			code |= LEFT;
		} else if (x > xmax) {
			code |= RIGHT;
		}
		if (y < ymin) {
			code |= BOTTOM;
		} else if (y > ymax) {
			code |= TOP;
		}
		return code;
	}

	private boolean clip(float x0, float y0, float x1, float y1, int code0, int code1) {
		while ((code0 | code1) != INSIDE) {
			if ((code0 & code1) != 0) {
				return false;
			}
			int out = code0 != INSIDE ? code0 : code1;
			float x, y;
			if ((out & TOP) != 0) {
				x = x0 + (x1 - x0) * (ymax - y0) / (y1 - y0);
				y = ymax;
			} else if ((out & BOTTOM) != 0) {
				x = x0 + (x1 - x0) * (ymin - y0) / (y1 - y0);
				y = ymin;
			} else if ((out & RIGHT) != 0) {
				y = y0 + (y1 - y0) * (xmax - x0) / (x1 - x0);
				x = xmax;
			} else {
				y = y0 + (y1 - y0) * (xmin - x0) / (x1 - x0);
				x = xmin;
			}
			if (out == code0) {
				x0 = x;
				y0 = y;
				code0 = outcode(x0, y0);
			} else {
				x1 = x;
				y1 = y;
				code1 = outcode(x1, y1);
			}
		}
		outX1 = x0;
		outY1 = y0;
		c = x1;
		d = y1;
		return true;
	}
}
