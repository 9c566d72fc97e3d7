// Stand-in for the VTM library's LineLayer: a bucket with a line style (c) and scale (d); the lines added to it are not kept, as nothing is drawn.
package org.oscim.renderer.elements;

import org.oscim.theme.styles.LineStyle;

public class LineLayer extends RenderElement {

	public LineStyle c;
	public float d;

	LineLayer(int level) {
		super(level);
	}

	public void a(float heightOffset) {
	}

	public void a(float[] points, int numPoints, boolean closed) {
	}
}
