/*
 * Runs a keyword POI search in the current indoor building and sends the results to the map's POI
 * layer and to an optional external callback. queryByKeyword hands the build id and keyword to
 * NetworkService with two listeners. The prepare listener shows a progress dialog, and the
 * complete listener dismisses it. The complete listener then parses the reply into POIs, places
 * each one on the map, and reports success or failure.
 */
package com.jalbemex.map3d.network;

import android.app.ProgressDialog;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.utils.SpatialUtils;
import com.jalbemex.map3d.utils.StringHelper;
import com.jalbemex.map3d.vmap.POI;

import java.util.ArrayList;

import org.oscim.core.GeoPoint;
import org.oscim.core.Point;

public class IndoorPoiQueryTool {

	private final RTMapView mapView;

	/**
	 * Set by the prepare listener and dismissed by the complete listener, so it refers to the
	 * dialog of the latest request.
	 */
	private ProgressDialog  progressDialog;

	public IndoorPoiQueryTool(RTMapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Without a current indoor map there is no build id to search in, and nothing is sent.
	 */
	public void queryByKeyword(String keyword) {
		if (mapView.getCurrentBuildingInfo() == null)
			return;
		// The build id comes from the indoor map controller's current map info, not from the
		// building info checked just above.
		NetworkService.searchPoi(mapView.map().getIndoorMapController().getCurrentIndoorMapInfo().getBuildId(), keyword, new NetworkTask.OnNetworkTaskPrepareListener() {
			@Override
			public void onNetworkTaskPrepare() {
				progressDialog = new ProgressDialog(mapView.getContext());
				progressDialog.setMessage("正在搜索");
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}, new NetworkTask.OnNetworkTaskCompleteListener() {
			@Override
			public void onNetworkTaskComplete(String result) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// An empty reply goes to the layer as "no result" and is not passed to the
				// external callback.
				if (StringHelper.isEmpty(result)) {
					mapView.getPoiLayer().onPoiQueryFailed("未搜到结果");
				} else {
					try {
						POIModel model = new POIModel(result);
						// An empty list is reported to the layer as no result; the external
						// callback has no failure method.
						if (model.getPois().size() == 0) {
							mapView.getPoiLayer().onPoiQueryFailed("未搜到结果");
							return;
						}
						ArrayList<POI> lstPois = model.getPois();
						IndoorMapInfo indoorMapInfo = mapView.map().getIndoorMapController().getCurrentIndoorMapInfo();
						double centerLon = indoorMapInfo.getCenter().getLongitude();
						double centerLat = indoorMapInfo.getCenter().getLatitude();
						for (POI poi : lstPois) {
							// The POI's rank and score are used as local x and y offsets, turned
							// by the map rotation around the indoor map's center.
							Point pt = SpatialUtils.transformPoint(centerLon, centerLat, indoorMapInfo.getRotation(), poi.getRank(), poi.getScore(), null);
							poi.setLocation(new GeoPoint(pt.b, pt.a));
						}
						// The layer is updated before the optional external callback runs.
						mapView.getPoiLayer().onPoiQueryFinished(lstPois);
						if (mapView.getOnPoiQueryCallback() != null) {
							mapView.getOnPoiQueryCallback().onPoiQueryFinished(lstPois);
						}
					} catch (Exception e) {
						// Any exception, including one from parsing the reply, is passed to the
						// layer's failure handler only.
						mapView.getPoiLayer().onPoiQueryFailed(e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Receives search results; the tool itself only ever calls onPoiQueryFinished on it.
	 */
	public interface PoiQueryCallback {
		public void onPoiQueryFinished(ArrayList<POI> result);

		public void onPoiQueryFailed(String message);
	}
}
