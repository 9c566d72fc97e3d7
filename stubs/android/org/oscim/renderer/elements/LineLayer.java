// Stand-in for the VTM library's LineLayer: holds the lines added to it with their style (c), scale (d) and height offset.
package org.oscim.renderer.elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.oscim.theme.styles.LineStyle;

public class LineLayer extends RenderElement {

	public LineStyle c;
	public float d = 1;
	float heightOffset;
	final List<float[]> lines = new ArrayList<float[]>();

	LineLayer(int level) {
		super(level);
	}

	public void a(float heightOffset) {
		this.heightOffset = heightOffset;
	}

	public void a(float[] points, int numPoints, boolean closed) {
		float[] line = Arrays.copyOf(points, closed ? numPoints + 2 : numPoints);
		if (closed) {
			line[numPoints] = points[0];
			line[numPoints + 1] = points[1];
		}
		lines.add(line);
	}
}
