/*
 * Graph node record: edge indices, edge count, type, 32-char name and label buffers, and three
 * data ints.
 */
package com.jalbemex.map3d.vmap;

public class Node {
	public int[] indices;
	public int count;  //节点处边的个数
	public int type;
	public char[] nameChars;  //节点的名字
	public char[] labelChars;//节点标签信息
	public int[] data;        //节点的私有数据集合
	public Node() {
		indices = null;
		count = 0;
		type = 0;
		nameChars = new char[32];
		labelChars = new char[32];	
		data = new int[3];
	}
	  @Override
	  public String toString() {
	      // Trimming strips leading and trailing characters up to space, including NUL fill left
	      // in the name buffer.
	      return String.valueOf(this.nameChars).trim();
	  }
};
