/*
 * Describes one building: id, name, envelope, center, rotation and an ordered list of floor ids
 * with a cursor on the floor being viewed. setFloor, setFloorIndex, floorUp and floorDown move
 * that cursor and report whether it changed, which the controller uses to decide whether to send
 * an event; equality and hashing use only buildId.
 */
package com.jalbemex.map3d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;

public class IndoorMapInfo {

	// 建筑包含的楼层
	private ArrayList<String> floors;
	// 当前查看的楼层索引
	private int activeFloorIndex = -1;
	// 包络
	private BoundingBox envelope;
	// 地图旋转角度
	private float rotation;
	// id
	private String buildId;

	private GeoPoint center;

	private String buildName;
	private int category;

	public IndoorMapInfo(String buildId, String buildName, int category,
			List<String> floors, BoundingBox envelope, GeoPoint center,
			float rotation) {
		this.buildId = buildId;
		// Copies the given list, so later edits to the caller's list do not change these floors.
		this.floors = new ArrayList<String>();
		this.floors.addAll(floors);
		this.envelope = envelope;
		// Starts at index 0, then setFloor("f1") moves to the first floor matching f1 ignoring
		// case: {"b1","F1"} ends at 1, no match stays at 0, an empty list leaves -1.
		if (this.floors.size() > 0) {
			this.activeFloorIndex = 0;
			setFloor("f1");
		}
		this.rotation = rotation;
		this.center = center;
		this.buildName = buildName;
		this.category = category;
	}

	public IndoorMapInfo(String buildId, String buildName, int category,
			String[] floors, BoundingBox envelope, GeoPoint center,
			float rotation) {
		this(buildId, buildName, category, Arrays.asList(floors), envelope,
				center, rotation);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof IndoorMapInfo) {
			return ((IndoorMapInfo) obj).buildId.equals(buildId);
		}
		// For other types this falls back to identity, which gives false.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return buildId.hashCode();
	}

	@Override
	public String toString() {
		return buildName + "/" + buildId + "/" + getActivedFloor();
	}

	/**
	 * 获取建筑ID
	 */
	public String getBuildId() {
		return buildId;
	}

	/**
	 * 获取建筑名称
	 */
	public String getBuildName() {
		return buildName;
	}

	/**
	 * 获取当前建筑下,当前正被查看的楼层id是什么,比如F1,F2,F3或是B1B2B3
	 */
	public String getActivedFloor() {
		return activeFloorIndex < 0 ? "" : floors.get(activeFloorIndex);
	}

	/**
	 * 获取当前建筑下,相对的楼层索引是什么,比如F1,F2,F3或是B1B2B3 取其索引返回,不存在时返回-1
	 */
	public int getActivedFloorIndex() {
		return activeFloorIndex;
	}

	/**
	 * 获取当前建筑下所有相关楼层id名字
	 */
	public List<String> getAllFloors() {
		// Returns the internal list itself, so a caller's edits change this building's floors.
		return floors;
	}

	/**
	 * 获取当前建筑的包络
	 */
	public BoundingBox getEnvelope() {
		return envelope;
	}

	public boolean setFloorIndex(int index) {
		// False means the index was out of range or already current.
		if (index >= 0 && index < floors.size() && activeFloorIndex != index) {
			activeFloorIndex = index;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置当前查看的楼层,楼层不存在或未改变时返回false
	 */
	public boolean setFloor(String id) {
		int index = -1;
		for (int i = 0; i < floors.size(); i++) {
			if (floors.get(i).equalsIgnoreCase(id)) {
				index = i;
				break;
			}
		}
		return setFloorIndex(index);
	}

	public boolean floorDown() {
		// Decrements first, then clamps: at index 0 the cursor stays 0 and false is returned.
		activeFloorIndex--;
		if (activeFloorIndex < 0) {
			activeFloorIndex = 0;
			return false;
		} else {
			return true;
		}
	}

	public boolean floorUp() {
		// Clamped the same way at the last index; with four floors, index 3 stays 3 and false is
		// returned.
		activeFloorIndex++;
		if (activeFloorIndex >= floors.size()) {
			activeFloorIndex = floors.size() - 1;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 当前室内图旋转角度
	 */
	public float getRotation() {
		return rotation;
	}

	/**
	 * 当前室内图的中心点
	 */
	public GeoPoint getCenter() {
		return center;
	}
}
