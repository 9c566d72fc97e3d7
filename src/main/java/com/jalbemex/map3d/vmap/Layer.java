/*
 * Pairs an integer id with an Envelope extent, starting empty with id 0.
 */
package com.jalbemex.map3d.vmap;

public class Layer{
	public Envelope extent;
	public int id;
	public Layer() {
		extent = new Envelope();
		id =0;
	}
};
