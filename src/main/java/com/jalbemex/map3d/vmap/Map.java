/*
 * Keeps a layer, a name and a loaded flag, all private, defaulting to null, null and false.
 */
package com.jalbemex.map3d.vmap;

public class Map {
	   private Layer layer =null;
	   
	   private String name =null;
	   
	   private boolean loaded = false;   //是否读取
}
