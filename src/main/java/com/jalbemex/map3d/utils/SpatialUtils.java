/*
 * transformPoint turns building-local meters into longitude and latitude on a sphere of radius
 * EARTH_RADIUS, and worldToLocal undoes it. localToWorld and toLonLat only call transformPoint.
 * Each fills the given Point, or a new one when null is passed. The remaining methods work on
 * plane coordinates for route checks.
 */
package com.jalbemex.map3d.utils;

import org.oscim.core.BoundingBox;
import org.oscim.core.Point;

/**
 * 室内坐标(米)与WGS84经纬度的换算，以及路线计算用的平面工具
 */
public class SpatialUtils {

	/**
	 * The WGS84 equatorial radius in meters, treated here as a sphere.
	 */
	private static final double EARTH_RADIUS = 6378137;

	/** 转角小于该角度(度)时视为直行 */
	private static final double STRAIGHT_ANGLE = 30;

	/**
	 * 室内坐标转经纬度。室内坐标以建筑原点(centerLon, centerLat)为起点，x向东、y向北，
	 * 再按rotation(度，逆时针为正)旋转。结果经度存入x/a，纬度存入y/b。
	 */
	public static Point transformPoint(double centerLon, double centerLat, float rotation,
			double x, double y, Point out) {
		if (out == null) {
			out = new Point();
		}
		double r = Math.toRadians(rotation);
		// Rotation comes first, then meters become degrees. At rotation 90, x=10 and y=0 give
		// east≈0 and north=10.
		double east = x * Math.cos(r) - y * Math.sin(r);
		double north = x * Math.sin(r) + y * Math.cos(r);
		double lat = centerLat + Math.toDegrees(north / EARTH_RADIUS);
		double lon = centerLon
				+ Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(centerLat))));
		out.x = out.a = lon;
		out.y = out.b = lat;
		return out;
	}

	public static Point localToWorld(double centerLon, double centerLat, float rotation,
			double x, double y, Point out) {
		return transformPoint(centerLon, centerLat, rotation, x, y, out);
	}

	public static Point toLonLat(double centerLon, double centerLat, float rotation,
			double x, double y, Point out) {
		return transformPoint(centerLon, centerLat, rotation, x, y, out);
	}

	/**
	 * transformPoint的逆运算：经纬度转室内坐标(x向东、y向北，未旋转前)，x存入x/a，y存入y/b
	 */
	public static Point worldToLocal(double centerLon, double centerLat, float rotation,
			double lon, double lat, Point out) {
		if (out == null) {
			out = new Point();
		}
		double r = Math.toRadians(rotation);
		double north = Math.toRadians(lat - centerLat) * EARTH_RADIUS;
		double east = Math.toRadians(lon - centerLon) * EARTH_RADIUS
				* Math.cos(Math.toRadians(centerLat));
		// Inverse rotation: at rotation 90, north=10 and east=0 give x=10 and y≈0, matching
		// transformPoint's example.
		out.x = out.a = east * Math.cos(r) + north * Math.sin(r);
		out.y = out.b = north * Math.cos(r) - east * Math.sin(r);
		return out;
	}

	/**
	 * 两个经纬度范围是否相交(边界接触也算)
	 */
	public static boolean intersects(BoundingBox one, BoundingBox other) {
		return one.getMinLatitude() <= other.getMaxLatitude()
				&& one.getMaxLatitude() >= other.getMinLatitude()
				&& one.getMinLongitude() <= other.getMaxLongitude()
				&& one.getMaxLongitude() >= other.getMinLongitude();
	}

	/**
	 * 从(fromX, fromY)经(cx, cy)走向(toX, toY)时的转向，y轴向下。
	 * 
	 * @return 0直行，1右转，-1左转
	 */
	public static int getTurnDirection(float cx, float cy, float fromX, float fromY,
			float toX, float toY) {
		double ax = cx - fromX;
		double ay = cy - fromY;
		double bx = toX - cx;
		double by = toY - cy;
		// Signed angle between the two legs. From (0,0) via (1,0) to (1,1), the cross product is 1
		// and the dot product 0, so the angle is 90 and the result is 1. With y pointing down,
		// that is a right turn.
		double angle = Math.toDegrees(Math.atan2(ax * by - ay * bx, ax * bx + ay * by));
		// Strictly under 30 counts as straight, so exactly 30 is a turn.
		if (Math.abs(angle) < STRAIGHT_ANGLE) {
			return 0;
		}
		return angle > 0 ? 1 : -1;
	}

	/**
	 * 室内平面两点距离(米)
	 */
	public static double getDistance(float x1, float y1, float x2, float y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}
}
