/*
 * Plain mutable integer x/y pair, copyable from another Coord, defaulting to the origin.
 */
package com.jalbemex.map3d.vmap;

public class Coord{
	public int x;
	public int y;
	public Coord() {
		this(0,0);
	}
	public Coord(int x,int y)
	{
		this.x = x;
		this.y = y;
	}
	public Coord(Coord c){
		this(c.x,c.y);
	}
	public class Double{

	};
};
