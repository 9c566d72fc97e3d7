// Stand-in for the VTM library's FastMath: b() = absMaxCmp, a() = clamp.
package org.oscim.utils;

public final class FastMath {

	public static boolean b(float value1, float value2, float max) {
		return Math.abs(value1) > max || Math.abs(value2) > max;
	}

	public static float a(float value, float min, float max) {
		return value < min ? min : value > max ? max : value;
	}
}
