// Stand-in for the VTM library's MapElement: geometry plus its layer (f) and tags (g).
package org.oscim.core;

public class MapElement extends GeometryBuffer {

	public int f;
	public final TagSet g = new TagSet();

	public MapElement() {
		this(64, 4);
	}

	public MapElement(int points, int indices) {
		super(points, indices);
	}

	public MapElement(MapElement other) {
		super(0, 0);
		a = other.a.clone();
		b = other.b.clone();
		pointPos = other.pointPos;
		indexPos = other.indexPos;
		f = other.f;
	}
}
