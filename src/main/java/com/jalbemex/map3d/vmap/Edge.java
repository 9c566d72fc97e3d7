/*
 * Mutable holder pairing an integer weight with a three-slot index array.
 */
package com.jalbemex.map3d.vmap;

public class Edge{ 
	public int weight;
	public int[] indices;
	public Edge()
	{
		weight = 0;
		indices = new int[3];
	}
}
