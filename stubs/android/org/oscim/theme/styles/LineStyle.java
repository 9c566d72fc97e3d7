// Stand-in for the VTM library's LineStyle: width (c) and height offset (m) of a line; colour and cap are not kept, as nothing is drawn.
package org.oscim.theme.styles;

import org.oscim.backend.canvas.Paint;

public class LineStyle {

	public static class LineBuilder {
	}

	public final float c;
	public final float m = 0;

	public LineStyle(int color, float width, Paint.Cap cap) {
		this.c = width;
	}
}
