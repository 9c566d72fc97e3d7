// Stand-in for the VTM library's RenderElement: one bucket of an ElementLayers list, with its level.
package org.oscim.renderer.elements;

public abstract class RenderElement {

	public RenderElement next;
	public final int level;

	protected RenderElement(int level) {
		this.level = level;
	}
}
