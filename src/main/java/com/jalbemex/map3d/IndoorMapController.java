/*
 * Keeps a static list of building indoor maps shared by every controller, tracks which of them
 * overlap the map viewport, and holds one focused building whose floor can be changed. Map events
 * reach onMapEvent, which calls updateVisibleBuilds to refresh the visible set and the focus, then
 * passes either ACTIVE_BUILD_CHANGED_EVENT or the original event to events. The floor methods and
 * activateNearestBuild all act on the single focused building, so the floor methods return false
 * while no focus is set.
 */
package com.jalbemex.map3d;

import com.jalbemex.map3d.utils.SpatialUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.EventDispatcher;
import org.oscim.event.EventListener;
import org.oscim.map.Map;

public class IndoorMapController implements Map.UpdateListener {

	public static interface IndoorMapUpdateListener extends EventListener {

		void onIndoorMapEvent(Event event, IndoorMapInfo indoorMapInfo);
	}

	// 全部室内图定义信息
	private static ArrayList<IndoorMapInfo> mIndoorMapBuffer = new ArrayList<IndoorMapInfo>();
	// 事件定义
	public static Event UPSTAIRS_EVENT = new Event();
	public static Event DOWNSTAIRS_EVENT = new Event();

	public static Event FLOOR_CHANGED_EVENT = new Event();
	public static Event ACTIVE_BUILD_CHANGED_EVENT = new Event();

	public final EventDispatcher<IndoorMapUpdateListener, IndoorMapInfo> events;

	/**
	 * Returns a new array of every known building, visible or not, so changing the array leaves
	 * the shared list untouched.
	 */
	public static IndoorMapInfo[] getAllIndoorMapInfo() {
		return mIndoorMapBuffer.toArray(new IndoorMapInfo[] {});
	}

	// 当前视口可见的室内图
	private HashSet<IndoorMapInfo> mVisibleIndoorMap = new HashSet<IndoorMapInfo>();
	// 焦点所在的室内图
	private IndoorMapInfo mActivedIndoorMap = null;
	// 缩放级别
	protected int mLastZoomLevel = 1;

	// 地图
	private final Map mMap;

	/**
	 * Seeds the shared static buffer with the demo building only while it is still empty, so later
	 * controllers reuse that entry instead of adding a duplicate.
	 */
	public IndoorMapController(Map map) {
		mMap = map;
		// 共享的室内图列表中只加入一次该建筑
		if (mIndoorMapBuffer.isEmpty())
			mIndoorMapBuffer.add(new IndoorMapInfo("862700010070100002", "演示建筑", 2,
				new String[] { "f1", "f2", "f3", "f4" }, new BoundingBox(
						30.230306, 120.429281, 30.240043, 120.433826),
				new GeoPoint(30.240925, 120.431326), -60));
		// The a(listener, event, info) override is what hands each event and building to a
		// listener's onIndoorMapEvent.
		events = new EventDispatcher<IndoorMapUpdateListener, IndoorMapInfo>() {
			@Override
			public void a(final IndoorMapUpdateListener listener, final Event event,
					final IndoorMapInfo info) {
				listener.onIndoorMapEvent(event, info);
			}
		};
	}

	/**
	 * 激活距离参数位置最近的建筑
	 * 
	 * @param latE1E6
	 *            WGS84纬度,根据该参数值判断哪个建筑距离参数位置最近,并将之激活作为焦点建筑
	 * @param lonE1E6
	 *            WGS84经度,根据该参数值判断哪个建筑距离参数位置最近,并将之激活作为焦点建筑
	 * @param floorId
	 *            指定焦点建筑下的楼层ID
	 * @return 存在焦点建筑且楼层发生改变时返回true，否则false
	 */
	public synchronized boolean activateNearestBuild(double latE1E6,
			double lonE1E6, String floorId) {
		double nearestDist = Double.MAX_VALUE;
		for (IndoorMapInfo indoorMapInfo : mIndoorMapBuffer) {
			// Each building's center is compared through b with the given point, and values above
			// 1000 are skipped; if every building is skipped, the previous focus stays as it was.
			final double dist = indoorMapInfo.getCenter().b(
					new GeoPoint(latE1E6, lonE1E6));
			if (dist > 1000) {
				continue;
			}
			// Strict comparison keeps the earlier building on a tie; with values 1200, 300 and 450
			// the first is skipped, the second is taken, and the third is not smaller.
			if (nearestDist > dist) {
				mActivedIndoorMap = indoorMapInfo;
				nearestDist = dist;
			}
		}

		// True and the event come only when setFloor actually moves the floor, so if floorId is
		// unknown or already current, the focus may have changed yet false is returned with no
		// event.
		if (mActivedIndoorMap != null && mActivedIndoorMap.setFloor(floorId)) {
			events.a(ACTIVE_BUILD_CHANGED_EVENT, mActivedIndoorMap);
			return true;
		}
		return false;
	}

	/**
	 * 更新当前视口可见的建筑
	 * 
	 * @param pos
	 *            地图位置
	 * @return 焦点建筑需要改变且存在可见建筑时返回true
	 */
	public synchronized boolean updateVisibleBuilds(MapPosition pos) {
		boolean isNeedChange = false;
		HashSet<IndoorMapInfo> visibleIndoorMapExt = new HashSet<IndoorMapInfo>();
		final BoundingBox boundingBox = mMap.viewport().a();
		final GeoPoint centerPoint = pos.c();
		for (IndoorMapInfo indoorMapInfo : mIndoorMapBuffer) {
			if (SpatialUtils.intersects(boundingBox,
					indoorMapInfo.getEnvelope())) {
				// Both branches keep the building; the first also notes that a building has just
				// come into view.
				if (!mVisibleIndoorMap.contains(indoorMapInfo)) {
					isNeedChange = true;
					visibleIndoorMapExt.add(indoorMapInfo);
				} else {
					visibleIndoorMapExt.add(indoorMapInfo);
				}
			}
		}
		mVisibleIndoorMap.clear();
		mVisibleIndoorMap.addAll(visibleIndoorMapExt);
		// 更新焦点地图
		IndoorMapInfo candidateIndoorMapInfo = null;
		// When pos.f is below 14 no candidate is chosen, so the focus is cleared below.
		if (pos.f >= 14) {
			// 缩放级别14以上时才选择距离中心点最近的可见室内图作为焦点
			double smallestDist = -1;
			for (IndoorMapInfo indoorMapInfo : mVisibleIndoorMap) {
				final double dist = indoorMapInfo.getEnvelope()
						.getCenterPoint().b(centerPoint);
				// A smallestDist of -1 means none yet, so the first visible building is taken
				// outright and later ones replace it only when strictly nearer; HashSet order is
				// not fixed, so ties go to whichever comes first.
				if (smallestDist < 0) {
					smallestDist = dist;
					candidateIndoorMapInfo = indoorMapInfo;
				} else if (dist < smallestDist) {
					smallestDist = dist;
					candidateIndoorMapInfo = indoorMapInfo;
				}
			}
		}
		// 清空或者加入了焦点地图时，才表明需要改变
		if (mActivedIndoorMap == null) {
			if (candidateIndoorMapInfo != null) {
				isNeedChange = true;
			}
		} else {
			// With an existing focus the result is recomputed from this comparison alone, dropping
			// the newly-visible flag; equals returns false for null, so losing the candidate
			// counts as a change.
			isNeedChange = !mActivedIndoorMap
					.equals(candidateIndoorMapInfo);
		}
		mActivedIndoorMap = candidateIndoorMapInfo;
		// A change is reported only while some building is still visible, so clearing the focus
		// after every building leaves the viewport returns false.
		return isNeedChange && !mVisibleIndoorMap.isEmpty();
	}

	/**
	 * 获取当前焦点室内图,不存在时返回null
	 * 
	 * @return 焦点室内图
	 */
	public IndoorMapInfo getCurrentIndoorMapInfo() {
		return mActivedIndoorMap;
	}

	/**
	 * 通过buildId访问任一建筑,而不局限于当前可见建筑
	 * 
	 * @param buildId
	 *            建筑逻辑id
	 * @return 室内图
	 */
	public synchronized IndoorMapInfo getBuildById(String buildId) {
		for (IndoorMapInfo indoorMapInfo : mIndoorMapBuffer) {
			if (indoorMapInfo.getBuildId().equals(buildId)) {
				return indoorMapInfo;
			}
		}
		return null;
	}

	/**
	 * 获取全部当前可见的室内图信息
	 * 
	 * @return 返回可见的室内图
	 */
	public synchronized IndoorMapInfo[] getAll() {
		return mVisibleIndoorMap.toArray(new IndoorMapInfo[] {});
	}

	/**
	 * 通过name访问当前可见建筑
	 * 
	 * @param buildName
	 *            建筑名称
	 * @return 室内图
	 */
	public synchronized IndoorMapInfo getBuildByName(String buildName) {
		for (IndoorMapInfo candidate : mVisibleIndoorMap) {
			// Searches only the visible set, so a known building outside the viewport yields null
			// here.
			if (candidate.getBuildName().equals(buildName)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * 指定当前建筑上楼
	 * 
	 * @return {@link Boolean} 上楼成功返回true，否则false
	 */
	public boolean goUpstairs() {
		if (mActivedIndoorMap != null) {
			// floorUp clamps at the top floor and returns false there, so no UPSTAIRS_EVENT is
			// sent when already at the top.
			if (mActivedIndoorMap.floorUp()) {
				events.a(UPSTAIRS_EVENT, mActivedIndoorMap);
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定当前建筑下楼
	 * 
	 * @return {@link Boolean} 下楼成功返回true，否则false
	 */
	public boolean goDownstairs() {
		if (mActivedIndoorMap != null) {
			if (mActivedIndoorMap.floorDown()) {
				events.a(DOWNSTAIRS_EVENT,
						mActivedIndoorMap);
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定当前建筑去某楼层
	 * 
	 * @param floor
	 *            指定的楼层,f1,f2,f3...
	 * @return {@link Boolean} 操作成功返回true，否则false
	 */
	public boolean go(String floor) {
		if (mActivedIndoorMap != null) {
			if (mActivedIndoorMap.setFloor(floor)) {
				events.a(FLOOR_CHANGED_EVENT, mActivedIndoorMap);
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定当前建筑去某楼层
	 * 
	 * @param numFloor
	 *            指定的楼层索引,从0开始
	 * @return {@link Boolean} 操作成功返回true，否则false
	 */
	public boolean go(int numFloor) {
		if (mActivedIndoorMap != null) {
			// The index must be in range and differ from the current one; with four floors, go(4)
			// returns false.
			if (mActivedIndoorMap.setFloorIndex(numFloor)) {
				events.a(FLOOR_CHANGED_EVENT, mActivedIndoorMap);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onMapEvent(Event e, MapPosition mapPosition) {
		if (e == Map.f || e == Map.d
				|| e == Map.e) {
			if (updateVisibleBuilds(mapPosition)) {
				events.a(
						ACTIVE_BUILD_CHANGED_EVENT, mActivedIndoorMap);
			} else {
				// When the focus did not change, the original map event is passed on with the
				// current focus, which may be null.
				events.a(e, mActivedIndoorMap);
			}
		}
	}

}
