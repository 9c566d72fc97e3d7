/*
 * Holds latitude, longitude, floor number, label and an upper-cased code, and compares positions
 * by value.
 */
package com.jalbemex.map3d;

public class Position {
	private double longitude, latitude;
	private String label, code;
	private int floor;

	public Position(double lat, double lon, int floor) {
		this(lat, lon, floor, "", "");
	}

	public Position(double lat, double lon, int floor, String label, String code) {
		this.longitude = lon;
		this.latitude = lat;
		this.label = label;
		this.floor = floor;
		// Upper-casing here makes codes ab and AB equal in equals and hashCode.
		this.code = code.toUpperCase();
	}

	public String getLabel() {
		return this.label;
	}

	public String getCode() {
		return this.code;
	}

	public int getFloor() {
		return this.floor;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public boolean isComplete() {
		// Needs both label and code non-empty, so positions from the three-argument constructor
		// are never complete.
		return label.length() > 0 && code.length() > 0;
	}

	public boolean equals(Object object) {
		if (object instanceof Position) {
			// Floor is not compared, and toString omits it too, keeping hashCode consistent: (1,
			// 2, floor 3, a, b) equals (1, 2, floor 5, a, B).
			return this.longitude == ((Position) object).longitude
					&& this.latitude == ((Position) object).latitude
					&& this.label.equals(((Position) object).label)
					&& this.code.equals(((Position) object).code);
		} else {
			return super.equals(object);
		}
	}

	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		return "[" + this.latitude + "," + this.longitude + "," + this.label
				+ "," + this.code + "]";
	}
}
