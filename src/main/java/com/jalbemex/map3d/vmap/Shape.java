/*
 * Empty class with no fields or methods beyond its public no-argument constructor.
 */
package com.jalbemex.map3d.vmap;

public class Shape {
	public Shape() {	};
	
}
