package com.jalbemex.map3d.vmap;

import org.oscim.core.GeoPoint;

/**
 * Point of interest holding name, location, category, rank, score, id and title in package-private
 * fields. Most have getter and setter pairs; id has only a getter and title is set only by the
 * constructor.
 */
public class POI {
	String name;
	GeoPoint location;
	String category;
	float rank;
	int id;
	float score;
	String title;
	
	public GeoPoint getLocation() {
		return location;
	}
	
	public void setLocation(GeoPoint location) {
		this.location = location;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public float getRank() {
		return rank;
	}
	
	public void setRank(float rank) {
		this.rank = rank;
	}
	
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * The Integer id is unboxed, so passing null throws NullPointerException.
	 */
	public POI(Integer id, String title) {
		super();
		this.id = id;
		this.title = title;
	}
	
}
