/*
 * Plans an indoor route between a start and a stop POI and draws the result as polylines, one for
 * each floor. The caller fills the map info, start and stop through the constructor or the
 * setters, then calls startPlan. startPlan sends the request through NetworkService and shows a
 * progress dialog while it runs. When the reply comes, NavigateModel turns it into navigation
 * points. Each point is converted to a map coordinate and grouped into Route objects by floor.
 * These go to the route layer and to the optional route callback. The start and stop are cleared
 * after a successful plan, so each new plan needs both set again.
 */
package com.jalbemex.map3d.network;

import android.app.ProgressDialog;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.XunluMap;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.jalbemex.map3d.utils.SpatialUtils;
import com.jalbemex.map3d.utils.StringHelper;
import com.jalbemex.map3d.vmap.NavigatePoint;

import java.util.ArrayList;
import java.util.List;

import org.oscim.core.GeoPoint;
import org.oscim.core.Point;
import org.oscim.tiling.source.oscimap4.a;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorRoutePlanTool {
	static final Logger	logger	= LoggerFactory.getLogger(a.class);
	private final RTMapView			mapView;

	private IndoorMapInfo			indoorMapInfo;
	private IndoorPoi				startPoi;
	private IndoorPoi				stopPoi;
	/**
	 * Extra POIs sent with the start and stop; an empty list by default.
	 */
	private ArrayList<IndoorPoi>	pois;

	protected ProgressDialog		progressDialog;
	private ArrayList<NavigatePoint>		navigatePoints;

	public IndoorRoutePlanTool(RTMapView mapView) {
		// With no map info, start or stop, startPlan only logs a warning until the setters have
		// filled them.
		this(mapView, null, null, null);
	}

	public IndoorRoutePlanTool(RTMapView mapView, IndoorMapInfo mapInfo, IndoorPoi startPoi, IndoorPoi stopPoi) {
		this.mapView = mapView;
		this.indoorMapInfo = mapInfo;
		this.startPoi = startPoi;
		this.stopPoi = stopPoi;
		this.pois = new ArrayList<IndoorPoi>();
	}

	public void startPlan() {
		// 重新请求路线
		if ((indoorMapInfo == null) || (startPoi == null) || (stopPoi == null)) {
			// Nothing is sent and no failure callback runs in this case.
			logger.warn("indoor map info = " + indoorMapInfo + "; start poi = " + startPoi + "; stop poi = " + stopPoi);
		} else {
			NetworkService.planRoute(indoorMapInfo, indoorMapInfo.getBuildId(), startPoi, stopPoi, pois,
					new NetworkTask.OnNetworkTaskPrepareListener() {

						@Override
						public void onNetworkTaskPrepare() {
							// The dialog uses the XunluMap singleton's context rather than the map
							// view's context.
							progressDialog = new ProgressDialog(XunluMap.getInstance().getContext());
							progressDialog.setMessage("开始导航");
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
							if (StringHelper.isEmpty(result)) {
								logger.info("navigation failed, result is empty.");
								mapView.getRouteLayer().onRoutePlanFailed("导航失败");
							} else {
								try {
									NavigateModel model = new NavigateModel(result);
									// An empty point list returns quietly: the dialog is already
									// dismissed, no callback runs, and start and stop stay set.
									if (model.getPoints().size() == 0) {
										return;
									}
									navigatePoints = model.getPoints();
									ArrayList<Route> lstRoutes = new ArrayList<Route>();

									double centerLon = indoorMapInfo.getCenter().getLongitude();
									double centerLat = indoorMapInfo.getCenter().getLatitude();
									Route route = null;
									for (NavigatePoint navigatePoint : navigatePoints) {
										// The y coordinate is negated before the transform, unlike
										// the POI search, which passes score unchanged.
										Point pt = SpatialUtils.transformPoint(centerLon, centerLat, indoorMapInfo.getRotation(), navigatePoint.getX(), 0 - navigatePoint.getY(), null);
										if (route == null) {
											route = new Route(navigatePoint.getFloor());
										}
										// When the floor changes, the finished run is kept only if
										// it has at least two points. For example, floors
										// F1,F1,F2,F1,F1 give F1(2 points) and F1(2 points), and
										// the single F2 point is dropped.
										if (!route.getName().equals(navigatePoint.getFloor())) {
											if (route.getPoints().size() >= 2) {
												lstRoutes.add(route);
											}
											route = new Route(navigatePoint.getFloor());
										}
										route.addPoint(new GeoPoint(pt.b, pt.a));
										System.out.println(pt.b + "_" + pt.a);
									}
									// The loop ran at least once, so route is not null here; the
									// last run is subject to the same two-point rule.
									if (route.getPoints().size() >= 2) {
										lstRoutes.add(route);
									}
									mapView.getRouteLayer().onRoutePlanFinished(lstRoutes);
									if (mapView.getOnRouteCallback() != null) {
										mapView.getOnRouteCallback().onRouteFinished(
												navigatePoints, model.getTotalLength());
									}
									// 此处的点都是临时的
									startPoi = null;
									stopPoi = null;
								} catch (Exception e) {
									// Parsing or transform errors go to both the route layer and
									// the route callback.
									e.printStackTrace();
									logger.error(e.getMessage());
									mapView.getRouteLayer().onRoutePlanFailed(e.getMessage());
									if (mapView.getOnRouteCallback() != null) {
										mapView.getOnRouteCallback().onRouteFailed(e.getMessage());
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Both route layers are cleared so that a route for the previous endpoints is not left on
	 * screen.
	 */
	public void setStart(IndoorPoi start) {
		this.startPoi = start;
		mapView.getRouteLayer().clear();
		mapView.getSecondaryRouteLayer().clear();
	}

	public void setStop(IndoorPoi stop) {
		this.stopPoi = stop;
		mapView.getRouteLayer().clear();
		mapView.getSecondaryRouteLayer().clear();
	}

	public void setIndoorMapInfo(IndoorMapInfo indoorMapInfo) {
		this.indoorMapInfo = indoorMapInfo;
	}

	public void setPois(ArrayList<IndoorPoi> pois) {
		this.pois = pois;
	}

	/**
	 * A polyline for one floor; name holds the floor value shared by all its points.
	 */
	public static class Route {
		private String				name;
		private List<GeoPoint>	points;

		public Route(String floor) {
			this.name = floor;
			this.points = new ArrayList<GeoPoint>();
		}

		public String getName() {
			return name;
		}

		public List<GeoPoint> getPoints() {
			return points;
		}

		public void addPoint(GeoPoint pt) {
			this.points.add(pt);
		}
	}

	public interface RoutePlanningCallback {
		public void onRoutePlanFinished(ArrayList<Route> routes);

		public void onRoutePlanFailed(String message);
	}
}
