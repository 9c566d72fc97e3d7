// Stand-in for the VTM library's LayerRenderer: a(GLViewport) (update) is called on each frame; a(boolean) marks it ready. No GL.
package org.oscim.renderer;

public abstract class LayerRenderer {

	protected boolean isReady;

	public void a(GLViewport v) {
	}

	protected void a(boolean ready) {
		isReady = ready;
	}
}
