// Stand-in for the VTM library's RenderElement: one bucket of an ElementLayers list, ordered by level.
package org.oscim.renderer.elements;

public abstract class RenderElement {

	public RenderElement next;
	public final int level;

	protected RenderElement(int level) {
		this.level = level;
	}
}
