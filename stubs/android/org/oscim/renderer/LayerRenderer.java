// Stand-in for the VTM library's LayerRenderer: a(GLViewport) (update) is called on each frame; a(boolean) (setReady) has nothing to mark, as nothing is drawn. No GL.
package org.oscim.renderer;

public abstract class LayerRenderer {

	public void a(GLViewport v) {
	}

	protected void a(boolean ready) {
	}
}
