/*
 * A planner result arrives in onRoutePlanFinished, which clears the route, picks one route, stores
 * its points through setPoints and moves the camera to it. setPoints and clearRoute set pending
 * through requestUpdate. The Worker then projects the copied points relative to the current map
 * position into integer coordinates. It clips them and splits them wherever they cross a world
 * copy. RenderPath, on the render thread, uses the worker's latest RenderState. Between route
 * changes, only the projection is redone.
 */
package com.jalbemex.map3d.layer;

import android.graphics.Color;

import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.network.IndoorRoutePlanTool;

import java.util.ArrayList;
import java.util.Iterator;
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
 * Draws one route polyline: the route whose name matches the upper-cased active floor. Callers
 * fill points under its monitor, and the worker copies it under the same monitor on its own
 * thread.
 */
public class SecondaryRouteLayer extends RouteLayer {
	LineStyle.LineBuilder lineBuilder;
	LineStyle lineStyle;
	/**
	 * Its monitor guards the clear, the refill and the worker's copy.
	 */
	protected final ArrayList<GeoPoint> points;
	/**
	 * Set by requestUpdate and cleared by the worker inside the points lock, just before it copies
	 * the list.
	 */
	protected boolean pending;

	final Worker worker;

	public SecondaryRouteLayer(Map map) {
		super(map);
		worker = new Worker(map);
		// Blue, width 5, round caps. The worker assigns it to its line layer on every build.
		lineStyle = new LineStyle(Color.BLUE, 5.0F, Paint.Cap.ROUND);
		this.mRenderer = new RenderPath();
		this.points = new ArrayList();
		this.lineBuilder = new LineStyle.LineBuilder();
	}

	/**
	 * The emptiness check runs outside the lock, so clearing an already empty route schedules no
	 * update.
	 */
	public void clearRoute() {
		if (!this.points.isEmpty()) {
			synchronized (this.points) {
				this.points.clear();
			}
			requestUpdate();
		}
	}

	@Override
	public void clear() {
		clearRoute();
	}

	/**
	 * The list is replaced under the lock, so the worker never copies a half-filled list.
	 */
	public void setPoints(List<GeoPoint> list) {
		synchronized (this.points) {
			this.points.clear();
			this.points.addAll(list);
		}
		requestUpdate();
	}

	/**
	 * pending tells the worker's b() to copy points again. Without it, b() keeps reusing lastCount
	 * and the cached coords.
	 */
	public void requestUpdate() {
		this.worker.a(10L);
		this.pending = true;
	}

	/**
	 * A null list leaves the drawn route as it is. Otherwise the route is cleared, and only the
	 * first route named like the upper-cased active floor is drawn. The camera then animates over
	 * 1000 ms to that route's first point, turned toward its last point. A matching route must
	 * have at least one point, because get(0) is called on it.
	 */
	@Override
	public void onRoutePlanFinished(ArrayList<IndoorRoutePlanTool.Route> routes) {
		if (routes != null) {
			setRoutes(routes);
			// Read once per result. The active floor must be set, because toUpperCase is called on
			// it.
			IndoorMapInfo mapInfo = g().getIndoorMapController().getCurrentIndoorMapInfo();
			// Cleared before the search. When no route matches the floor, the old line is gone and
			// nothing new is drawn.
			clearRoute();
			Iterator<IndoorRoutePlanTool.Route> iterator = routes.iterator();
			do {
				if (!iterator.hasNext())
					break;
				IndoorRoutePlanTool.Route route = iterator.next();

				// only the route on the active floor is drawn
				if (route.getName().equals(mapInfo.getActivedFloor().toUpperCase())) {
					// setPoints copies the route's point list into the shared list, so later
					// additions to the route's own list do not reach the drawn line.
					setPoints(route.getPoints());
					// Coordinates are narrowed to float before the bearing and the camera target
					// are computed.
					float startLon = (float) route.getPoints().get(0).getLongitude();
					float startLat = (float) route.getPoints().get(0).getLatitude();
					MapPosition mapPosition = new MapPosition();
					// The bearing runs from the first point to the last, so intermediate points
					// have no effect on how the camera turns.
					float startAngle=computeAngle(startLon,startLat,(float) route.getPoints().get(route.getPoints().size()-1).getLongitude(),
							(float) route.getPoints().get(route.getPoints().size()-1).getLatitude());
					// A NaN can only come from non-finite coordinates. In that case the bearing
					// falls back to 0.
					if(Float.isNaN(startAngle)){
						startAngle=0;
					}
					 mapPosition.a(org.oscim.core.a.c(startLon), org.oscim.core.a.a(startLat), 524288.0D, startAngle, 60);
					this.g().animator().animateTo(1000L, mapPosition);
					return;
				}
			} while (true);

		}
	}

	@Override
	public void onRoutePlanFailed(String s) {

	}

	/**
	 * Gives a bearing in degrees from the start point to the end point. With the end due east,
	 * angleOf gives 0, so the result is 90. With the end north-east at 45 degrees, the result is
	 * 90 + 45 = 135. An end due north gives 90 + 90 = 180, and due west 270 + 0 = 270.
	 */
	private float computeAngle(float startLon, float startLat, float endLon, float endLat){

		float resultAngle=0;
			// Due south, with equal longitude, takes this branch: angleOf returns 90, so the
			// result is 90 - 90 = 0. NaN inputs fail every test and leave 0.
			if(endLon>=startLon&&endLat<=startLat){
				resultAngle=90-angleOf(startLon,startLat,endLon,endLat);
			}else if(endLon>=startLon&&endLat>startLat){
				resultAngle=90+angleOf(startLon,startLat,endLon,endLat);
			}else if(endLon<startLon&&endLat>startLat){
				resultAngle=270-angleOf(startLon,startLat,endLon,endLat);
			}else if(endLon<startLon&&endLat<=startLat){
				resultAngle=270+angleOf(startLon,startLat,endLon,endLat);
			}

		return resultAngle;
	}

	/**
	 * Returns the acute angle of the segment against the longitude axis, from 0 to 90. For
	 * example, a change of 1 in both longitude and latitude gives atan(1) = 45. A near-zero
	 * longitude difference returns 90 rather than dividing by it.
	 */
	private float angleOf(float startLon, float startLat, float endLon, float endLat){
		if(Math.abs(startLon-endLon)<1E-19){
			return 90;
		}
		return  (float) Math.abs(Math.toDegrees(Math.atan((startLat-endLat)/(startLon-endLon))));
	}

	public void setRoutes(ArrayList<IndoorRoutePlanTool.Route> routes) {
		this.routes = routes;
	}

	private ArrayList<IndoorRoutePlanTool.Route> routes;

	final class RenderPath extends ElementRenderer {
		/**
		 * These start at -1, so the first frame always counts as a change.
		 */
		private int lastX = -1;
		private int lastY = -1;
		private int lastZoom = -1;

		public RenderPath() {
			this.h.a(0, lineStyle);
		}

		/**
		 * Runs on the render thread. The truncated products are compared with the last values, so
		 * movement under one unit does not start the worker again.
		 */
		@Override
		public synchronized void a(GLViewport v) {
			int size = 1 << v.v.f;
			int x = (int) (size * v.v.a_3);
			int y = (int) (size * v.v.b);
			if ((x != lastX || y != lastY || size != lastZoom)) {
				worker.a(100L);
				lastX = x;
				lastY = y;
				lastZoom = size;
			}

			RenderState state = worker
					.c();
			// Stays null until the worker has published a state, and nothing is drawn until then.
			if (state == null)
				return;

			this.f.a(state.position);
			this.h.a(state.layers.a());
			c();
		}
	}

	/**
	 * Builds the line into one of two RenderState buffers. Vertices are clipped to a square of
	 * ±2048 around the map position.
	 */
	final class Worker extends SimpleWorker<RenderState> {
		private final int extent = 2048;
		/**
		 * Replaced together with coords whenever a newly copied route needs more room.
		 */
		private float[] vertices = new float[0];
		private final LineClipper clipper = new LineClipper(-2048.0F, -2048.0F, 2048.0F, 2048.0F);
		/**
		 * Starts with room for one point. Because the growth test uses >=, a single point still
		 * reallocates, and 3 points in a 6-slot buffer reallocate at the same size.
		 */
		private double[] coords = new double[2];
		/**
		 * Point count from the last copy. It is used alone when pending is false.
		 */
		private int lastCount;

		public Worker(Map map) {
			super(map, 0L, new RenderState(), new RenderState());
		}

		@Override
		public void a(RenderState o) {
			o.layers.e();
		}

		@Override
		public boolean b(RenderState state) {
			// With no pending change, the last count and the cached coords are reused, and only
			// the projection is redone.
			int num = this.lastCount;
			if (pending) {
				synchronized (points) {
					pending = false;

					num = points.size();
					this.lastCount = num;
					double[] coords = this.coords;
					// The buffers hold two values per point. They only grow and never shrink.
					if (num * 2 >= coords.length) {
						coords = new double[num * 2];
						this.coords = coords;
						this.vertices = new float[num * 2];
					}

					for (int i = 0; i < num; ++i) {
						if (points.size() == 0)
							return true;
						org.oscim.core.a.a(points.get(i), coords, i);
					}
				}
			}

			// An empty route clears the layers once and publishes the result, so the old line
			// disappears.
			if (num == 0) {
				if (state.layers.a() != null) {
					state.layers.e();
					this.b.c();
				}

				return true;
			} else {
				LineLayer layer = state.layers.a(0);
				layer.c = lineStyle;
				layer.a(layer.c.m);
				layer.d = layer.c.c;
				this.b.b(state.position);
				int zoomLevel = state.position.f;
				state.position.c = 1 << zoomLevel;
				double px = state.position.a_3;
				double py = state.position.b;
				// Java precedence makes this Tile.a << (zoomLevel - 1), which is half of scale. At
				// zoomLevel 3, scale = 8 * Tile.a and scaleLimit = 4 * Tile.a. An x beyond
				// ±scaleLimit is shifted by one full width.
				double scale = Tile.a * state.position.c;
				int scaleLimit = Tile.a << zoomLevel - 1;
				// The first point is taken relative to the map position, scaled and truncated to
				// int. For example, scale 1024 times a coordinate difference of 0.01 gives x = 10.
				int x = (int) (scale * (this.coords[0] - px));
				int y = (int) (scale * (this.coords[1] - py));
				// wrap x into the visible world copy
				byte wrap0;
				if (x > scaleLimit) {
					x = (int) (x - 2.0D * scaleLimit);
					wrap0 = -1;
				} else if (x < -scaleLimit) {
					x = (int) (x + 2.0D * scaleLimit);
					wrap0 = 1;
				} else {
					wrap0 = 0;
				}

				this.clipper.a(x, y);
				float[] vertices = this.vertices;
				// Every run begins with a point already in slots 0 and 1, so count starts at 2.
				vertices[0] = x;
				int count = 2;
				vertices[1] = y;
				// Passed back into the clipper each time and replaced by what it returns.
				float[] tempPoint=null;
				// Tracks the last emitted point for the minimum-distance test. These are floats,
				// unlike x and y.
				float lastX=x,lastY=y;

				// Walks coords two values at a time from the second point. num never exceeds what
				// coords holds, because the copy above grows the buffer first.
				for (int i = 2; i < num * 2; i += 2) {
					x = (int) (scale * (this.coords[i + 0] - px));
					y = (int) (scale * (this.coords[i + 1] - py));
					byte wrap1;
					if (x > scaleLimit) {
						x = (int) (x - 2.0D * scaleLimit);
						wrap1 = -1;
					} else if (x < -scaleLimit) {
						x = (int) (x + 2.0D * scaleLimit);
						wrap1 = 1;
					} else {
						wrap1 = 0;
					}

					if (wrap0 != wrap1) {
						// line crosses a world copy: flush and start a new segment
						if (count > 2) {
							layer.a(vertices, count, false);
						}

						this.clipper.a(x, y);
						count = 2;
						vertices[0] = x;
						vertices[1] = y;
						wrap0 = wrap1;
					} else {
						// A result of 1 keeps the point. A result of 0 or less ends the current
						// run. A negative result also emits a 4-float clipped segment, and
						// distance checks then continue from its end point.
						int clipResult = this.clipper.b(x, y);
						if (clipResult < 1) {
							if (count > 2) {
								layer.a(vertices, count, false);
							}

							if (clipResult < 0) {
								tempPoint = this.clipper.a(tempPoint, 0);
								layer.a(tempPoint, 4, false);
								lastX=this.clipper.c;
								lastY=this.clipper.d;
							}

							// A count of 0 means an empty run, so the next point that passes the
							// clipper is stored without a distance check.
							count = 0;
							wrap0 = wrap1;
						} else {
							// skip points closer than the minimum distance
							if (count == 0 || FastMath.b(x - lastX, y - lastY, 3.0F)) {
								lastX=x;
								vertices[count++] = lastX;
								lastY=y;
								vertices[count++] = lastY;
							}

							// Updated whether or not the point was kept, so wrap comparisons
							// always use the latest point.
							wrap0 = wrap1;
						}
					}
				}

				// A run holding a single point (count 2) is dropped.
				if (count > 2) {
					layer.a(vertices, count, false);
				}


				this.b.c();
				return true;
			}
		}
	}

	/**
	 * Holds the worker's output: the built layers and the map position they were projected for.
	 */
	static final class RenderState {
		ElementLayers layers = new ElementLayers();
		MapPosition position = new MapPosition();

		RenderState() {
		}
	}
}
