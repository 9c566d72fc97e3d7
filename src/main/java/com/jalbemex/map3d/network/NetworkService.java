/*
 * Each public call builds a list of form parameters and goes through execute. execute joins the
 * server URL resource with a path, wraps the URL and parameters in a Network and starts a
 * NetworkTask with the caller's listeners. NetworkTask calls both listeners without null checks,
 * so callers must supply both. planRoute converts every point to building-local coordinates, using
 * the map info's center and rotation, before sending.
 */
package com.jalbemex.map3d.network;

import android.content.Context;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.XunluMap;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.jalbemex.map3d.utils.SpatialUtils;
import com.talrobex.aps.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.oscim.core.Point;

/**
 * 室内地图服务接口：POI检索与路线规划。服务地址取自字符串资源map_server_url。
 */
public class NetworkService {

	/**
	 * 在建筑buildId内按关键字检索POI，结果为POIModel可解析的xml
	 */
	public static void searchPoi(String buildId, String keyword,
			NetworkTask.OnNetworkTaskPrepareListener prepareListener,
			NetworkTask.OnNetworkTaskCompleteListener completeListener) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("buildId", buildId));
		params.add(new BasicNameValuePair("keyword", keyword));
		execute("/poi/search", params, prepareListener, completeListener);
	}

	/**
	 * 规划从start经pois(按顺序)到stop的路线，结果为NavigateModel可解析的xml。
	 * 各点以室内坐标发送(y向下为正，与返回的路线一致)。
	 */
	public static void planRoute(IndoorMapInfo indoorMapInfo, String buildId, IndoorPoi start,
			IndoorPoi stop, ArrayList<IndoorPoi> pois,
			NetworkTask.OnNetworkTaskPrepareListener prepareListener,
			NetworkTask.OnNetworkTaskCompleteListener completeListener) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("buildId", buildId));
		addPoi(params, "start", indoorMapInfo, start);
		addPoi(params, "stop", indoorMapInfo, stop);
		// Waypoints all use the prefix poi, so the request carries repeated poi_name, poi_floor,
		// poi_x and poi_y entries in list order.
		for (IndoorPoi poi : pois) {
			addPoi(params, "poi", indoorMapInfo, poi);
		}
		execute("/route/plan", params, prepareListener, completeListener);
	}

	private static void addPoi(ArrayList<BasicNameValuePair> params, String prefix,
			IndoorMapInfo indoorMapInfo, IndoorPoi poi) {
		Point p = SpatialUtils.worldToLocal(indoorMapInfo.getCenter().getLongitude(),
				indoorMapInfo.getCenter().getLatitude(), indoorMapInfo.getRotation(),
				poi.getPoint().getLongitude(), poi.getPoint().getLatitude(), null);
		params.add(new BasicNameValuePair(prefix + "_name", poi.getTitle()));
		params.add(new BasicNameValuePair(prefix + "_floor", poi.getFloor()));
		params.add(new BasicNameValuePair(prefix + "_x", String.valueOf((float) p.x)));
		// worldToLocal yields y positive to the north, and negating it gives a downward y. For
		// example, a point 10 m north of the center at rotation 0 is sent as -10.0.
		params.add(new BasicNameValuePair(prefix + "_y", String.valueOf((float) -p.y)));
	}

	private static void execute(String path, ArrayList<BasicNameValuePair> params,
			NetworkTask.OnNetworkTaskPrepareListener prepareListener,
			NetworkTask.OnNetworkTaskCompleteListener completeListener) {
		// XunluMap's context must be set before any request, because getString is called on it.
		// AsyncTask.execute must be called on the UI thread.
		Context context = XunluMap.getContext();
		Network network = new Network(context, context.getString(R.string.map_server_url) + path, params);
		new NetworkTask(network, prepareListener, completeListener).execute();
	}
}
