// Stand-in for the VTM library's LineStyle: colour, width (c), cap and height offset (m) of a line.
package org.oscim.theme.styles;

import org.oscim.backend.canvas.Paint;

public class LineStyle {

	public static class LineBuilder {
	}

	public final int color;
	public final float c;
	public final Paint.Cap cap;
	public final float m = 0;

	public LineStyle(int color, float width, Paint.Cap cap) {
		this.color = color;
		this.c = width;
		this.cap = cap;
	}
}
