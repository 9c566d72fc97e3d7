package com.jalbemex.map3d.layer;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.network.IndoorRoutePlanTool;

import java.util.ArrayList;
import java.util.List;

import org.oscim.backend.canvas.Paint;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.renderer.ElementRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.elements.ElementLayers;
import org.oscim.renderer.elements.LineLayer;
import org.oscim.theme.styles.LineStyle;
import org.oscim.utils.FastMath;
import org.oscim.utils.async.SimpleWorker;
import org.oscim.utils.geom.LineClipper;

/**
 * Shows the first route whose name equals the active floor in upper case. The next matching route
 * goes to the map view's secondary route layer.
 */
public class DefaultRouteLayer extends RouteLayer {

	protected final ArrayList<GeoPoint> points;
	protected boolean pathDirty;

	LineStyle lineStyle;

	final Worker worker;

	LineStyle.LineBuilder lineBuilder;

	/**
	 * Routes of the last finished route plan
	 */
	private ArrayList<IndoorRoutePlanTool.Route> routes;
	/**
	 * Map view holding the secondary route layer
	 */
	RTMapView mapView;

	public DefaultRouteLayer(Map map, RTMapView mapView) {
		super(map);

		this.mapView = mapView;
		worker = new Worker(map);

		// opaque blue
		lineStyle = new LineStyle(0xFF0000FF, 5, Paint.Cap.ROUND);
		mRenderer = new RenderPath();

		points = new ArrayList<GeoPoint>();

		lineBuilder = new LineStyle.LineBuilder();
	}

	public void clearPath() {

		// This check runs without the lock and skips the work when the path is already empty.
		if (points.isEmpty())
			return;

		synchronized (points) {
			points.clear();
		}

		markDirty();
	}

	@Override
	public void clear() {
		clearPath();
	}

	public void setPath(List<GeoPoint> pointList) {
		synchronized (points) {
			points.clear();
			// pointList is copied, so later changes to the caller's list are not seen.
			points.addAll(pointList);
		}

		markDirty();
	}

	public void markDirty() {
		worker.a(10);
		pathDirty = true;
	}

	final static class RenderFrame {
		ElementLayers layers = new ElementLayers();
		MapPosition position = new MapPosition();

		RenderFrame() {
		}
	}

	final class Worker extends SimpleWorker<RenderFrame> {
		private final int limit = 2048;

		private double[] coords = new double[2];
		private int pointCount;

		private final LineClipper clipper = new LineClipper(-limit, -limit,
				limit, limit);
		private float[] screenCoords = new float[0];

		public Worker(Map map) {
			super(map, 0, new RenderFrame(), new RenderFrame());
		}

		@Override
		public void a(RenderFrame frame) {
			clearFrame(frame);
		}

		@Override
		public boolean b(RenderFrame frame) {
			return updateFrame(frame);
		}

		/**
		 * Same projection, wrapping and clipping as CustomPathLayer.Worker, but without pending
		 * geometry. Points are re-read only when pathDirty is set.
		 */
		public boolean updateFrame(RenderFrame frame) {

			int coordinateCount = pointCount;
			if (pathDirty) {
				synchronized (points) {
					pathDirty = false;

					coordinateCount = points.size();

					pointCount = coordinateCount;
					double[] c = this.coords;

					if (coordinateCount * 2 >= c.length) {
						c = new double[coordinateCount * 2];
						this.coords = c;
						screenCoords = new float[coordinateCount * 2];
					}

					for (int i = 0; i < coordinateCount; i++) {
						if (points.size() == 0)
							return true;
						org.oscim.core.a.a(points.get(i), c, i);
					}

				}
			}

			if (coordinateCount == 0) {
				if (frame.layers.a() != null) {
					frame.layers.e();
					b.c();
				}
				return true;
			}

			LineLayer layer = frame.layers.a(0);
			layer.c = lineStyle;
			// Unlike CustomPathLayer, this also applies lineStyle.m to the layer.
			layer.a(lineStyle.m);
			layer.d = layer.c.c;

			b.b(frame.position);

			int zoom = frame.position.f;
			frame.position.c = 1 << zoom;

			double px = frame.position.a_3;
			double py = frame.position.b;
			double scale = Tile.a * frame.position.c;

			/** half the map width at this zoom level */
			int max = Tile.a << (zoom - 1);
			int nx = 0;

			int sx = (int) ((coords[0] - px) * scale);
			int sy = (int) ((coords[1] - py) * scale);

			if (sx > max) {
				sx -= max * 2;
				nx = -1;
			} else if (sx < -max) {
				sx += max * 2;
				nx = 1;
			}

			float lx = sx;
			float ly = sy;
			float[] points = null;
			clipper.a(sx, sy);

			float[] pp = this.screenCoords;
			int pos = putPoint(pp, 0, sx, sy);

			for (int i = 2; i < coordinateCount * 2; i += 2) {
				sx = (int) ((coords[i + 0] - px) * scale);
				sy = (int) ((coords[i + 1] - py) * scale);

				int n = 0;
				if (sx > max) {
					sx -= max * 2;
					n = -1;
				} else if (sx < -max) {
					sx += max * 2;
					n = 1;
				}
				if (nx != n) {
					if (pos > 2)
						layer.a(pp, pos, false);
					nx = n;
					clipper.a(sx, sy);
					pos = putPoint(pp, 0, sx, sy);
					continue;
				}

				int clip = clipper.b(sx, sy);
				if (clip < 1) {
					if (pos > 2)
						layer.a(pp, pos, false);

					pos = 0;
					if (clip < 0) {
						points = clipper.a(points, 0);
						layer.a(points, 4, false);
						lx = clipper.c;
						ly = clipper.d;
					}
					continue;
				}
				if (pos == 0 || FastMath.b(sx - lx, sy - ly, 3)) {
					pos = putPoint(pp, pos, sx, sy);
					lx = sx;
					ly = sy;
				}
			}

			if (pos > 2) {
				layer.a(pp, pos, false);
			}

			b.c();
			return true;
		}

		public void clearFrame(RenderFrame frame) {
			frame.layers.e();
		}

		private int putPoint(float[] pp, int pos, int x, int y) {
			pp[pos++] = x;
			pp[pos++] = y;
			return pos;
		}
	}

	/**
	 * Renders the layers prepared by the worker
	 * 
	 */
	final class RenderPath extends ElementRenderer {

		public RenderPath() {
			h.a(0, lineStyle);
		}

		private int lastX = -1;
		private int lastY = -1;
		private int lastZoom = -1;

		@Override
		public synchronized void a(GLViewport v) {

			int zoom = 1 << v.v.f;
			int mx = (int) (v.v.a_3 * zoom);
			int my = (int) (v.v.b * zoom);

			// resubmit the worker when the map has moved
			if (mx != lastX || my != lastY || zoom != lastZoom) {
				worker.a(100);
				lastX = mx;
				lastY = my;
				lastZoom = zoom;
			}

			RenderFrame next = worker.c();
			if (next != null) {
				f.a(next.position);
				h.a(next.layers.a());

				c();
			}
		}

	}

	@Override
	public void onRoutePlanFinished(ArrayList<IndoorRoutePlanTool.Route> routes) {

		// A null result leaves the stored routes and both paths unchanged.
		if (routes == null) {
			return;
		}

		setRoutes(routes);

		// Route names must exactly equal the active floor name in upper case.
		IndoorMapInfo info = g().getIndoorMapController()
				.getCurrentIndoorMapInfo();

		// Clears this layer's path and the secondary layer's
		clearPath();
		mapView.getSecondaryRouteLayer().clearRoute();

		int i = 0;
		for (; i < routes.size(); i++) {

			IndoorRoutePlanTool.Route route = routes.get(i);

			if (route.getName().equals(
					info.getActivedFloor().toUpperCase())) {
				setPath(route.getPoints());

				// The matched route needs at least one point. The camera moves to its first point,
				// with a bearing from its first point to its last.
				float fromLongitude = (float) route.getPoints().get(0).getLongitude();
				float fromLatitude = (float) route.getPoints().get(0).getLatitude();
				float bearing = bearingBetween(fromLongitude, fromLatitude,
						(float) route.getPoints().get(route.getPoints().size() - 1).getLongitude(),
						(float) route.getPoints().get(route.getPoints().size() - 1).getLatitude());
				bearing = Float.isNaN(bearing) ? 0 : bearing;
				MapPosition pos = new MapPosition();
				pos.a(org.oscim.core.a.c(fromLongitude), org.oscim.core.a.a(fromLatitude),
                        1 << 19, bearing, 60);
				g().animator()
						.animateTo(1000, pos);

				// i is moved past the matched route, so the second loop starts after it.
				i++;
				break;
			}
		}

		// The next route on the current floor goes to the map view's
		// secondary route layer
		for (int j = i; j < routes.size(); j++) {

			IndoorRoutePlanTool.Route route = routes.get(j);

			if (route.getName().equals(
					info.getActivedFloor().toUpperCase())) {

				// Only the second matching route is used. If there is none, the secondary layer
				// stays empty.
				mapView.getSecondaryRouteLayer().setPoints(route.getPoints());

				return;
			}
		}
	}

	@Override
	public void onRoutePlanFailed(String code) {

	}

	/**
	 * Maps the slope angle into a bearing by quadrant. Example: from (0, 0) to (1, -1), the slope
	 * is 45 and the result is 90 - 45 = 45. Due east gives 90, due north 180, due west 270.
	 */
	private float bearingBetween(float fromLongitude, float fromLatitude,
			float toLongitude, float toLatitude) {

		float bearing;

		if ((toLongitude >= fromLongitude) && (toLatitude <= fromLatitude))
			bearing = 90 - slopeAngle(fromLongitude, fromLatitude, toLongitude,
					toLatitude);
		else if ((toLongitude >= fromLongitude) && (toLatitude > fromLatitude))
			bearing = 90 + slopeAngle(fromLongitude, fromLatitude, toLongitude,
					toLatitude);
		else if ((toLongitude < fromLongitude) && (toLatitude > fromLatitude))
			bearing = 270 - slopeAngle(fromLongitude, fromLatitude,
					toLongitude, toLatitude);
		else if ((toLongitude < fromLongitude) && (toLatitude <= fromLatitude))
			bearing = 270 + slopeAngle(fromLongitude, fromLatitude, toLongitude,
					toLatitude);
		else
			bearing = 0;

		return bearing;
	}

	/**
	 * Returns the absolute angle in degrees, 0 to 90, against the longitude axis. A longitude
	 * difference below 1e-19 gives 90 and avoids a near-zero division.
	 */
	private float slopeAngle(float fromLongitude, float fromLatitude,
			float toLongitude, float toLatitude) {

		float slopeAngle;

		if (Math.abs(fromLongitude - toLongitude) < 1.0E-19) {
			slopeAngle = 90;
		} else
			slopeAngle = (float) Math.abs(Math.toDegrees(Math
					.atan((fromLatitude - toLatitude)
							/ (fromLongitude - toLongitude))));

		return slopeAngle;
	}

	/**
	 * Re-applies the stored routes for the current floor without moving the camera.
	 */
	public void resetPath() {

		if (this.getRoutes() == null) {
			return;
		}

		IndoorMapInfo info = g().getIndoorMapController()
				.getCurrentIndoorMapInfo();
		if (info == null) {
			return;
		}

		// Shows the first route on the current floor; the secondary layer is
		// cleared first, and this layer for every route before it
		mapView.getSecondaryRouteLayer().clearRoute();
		int i = 0;
		for (; i < this.getRoutes().size(); i++) {

			IndoorRoutePlanTool.Route route = this.getRoutes().get(i);

			if (route.getName().equals(
					info.getActivedFloor().toUpperCase())) {
				setPath(route.getPoints());
				// i is moved past the match, so the secondary search starts after it.
				i++;
				break;
			}

			clearPath();
		}

		// The next route on the current floor goes to the map view's
		// secondary route layer
		for (; i < this.getRoutes().size(); i++) {

			IndoorRoutePlanTool.Route route = this.getRoutes().get(i);

			if (route.getName().equals(
					info.getActivedFloor().toUpperCase())) {
				// If there is no second match, the secondary layer stays empty.
				mapView.getSecondaryRouteLayer().setPoints(route.getPoints());
				return;
			}
		}
	}

	/**
	 * @return the routes of the last finished route plan
	 */
	public ArrayList<IndoorRoutePlanTool.Route> getRoutes() {
		return routes;
	}

	/**
	 * @param routes
	 *            the routes of the last finished route plan
	 */
	public void setRoutes(ArrayList<IndoorRoutePlanTool.Route> routes) {
		// Stored without a copy, so later changes to the list are seen by resetPath.
		this.routes = routes;
	}

}
