// Stand-in for the VTM library's Point; the code reads it as x/y and as a/b, so writers fill both.
package org.oscim.core;

public class Point {

	public double x, y;
	public double a, b;

	public double a() {
		return a;
	}

	public double b() {
		return b;
	}
}
