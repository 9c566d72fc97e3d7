/*
 * Draws a polyline over the map. A Worker turns either the shared points list, when pathDirty is
 * set, or a pending GeometryBuffer into cached projected coordinates. For the frame's map position
 * it scales them to screen offsets, splits the line where it wraps across the map width, clips it
 * and fills a LineLayer. RenderPath, run on each draw, resubmits the worker when position or zoom
 * changes and hands any finished frame on.
 */
package com.jalbemex.map3d.layer;

import java.util.ArrayList;

import org.oscim.backend.canvas.Paint;
import org.oscim.core.GeoPoint;
import org.oscim.core.GeometryBuffer;
import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.layers.Layer;
import org.oscim.map.Map;
import org.oscim.renderer.ElementRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.elements.ElementLayers;
import org.oscim.renderer.elements.LineLayer;
import org.oscim.theme.styles.LineStyle;
import org.oscim.utils.FastMath;
import org.oscim.utils.async.SimpleWorker;
import org.oscim.utils.geom.LineClipper;

public class CustomPathLayer extends Layer {

	/**
	 * The worker reads this list only while synchronized on it.
	 */
	protected final ArrayList<GeoPoint> points;
	/**
	 * Tells the worker to rebuild coords from points; the worker clears it while holding the lock.
	 */
	protected boolean pathDirty;

	LineStyle lineStyle;

	final Worker worker;

	/**
	 * Taken once: the worker nulls it and projects its values, unless pathDirty is set in the same
	 * run, which takes precedence.
	 */
	GeometryBuffer pendingGeometry;

	public CustomPathLayer(Map map, int color, float strokeWidth) {
		super(map);

		worker = new Worker(map);

		lineStyle = new LineStyle(color, strokeWidth, Paint.Cap.ROUND);

		mRenderer = new RenderPath();

		points = new ArrayList<GeoPoint>();
	}

	public CustomPathLayer(Map map, int color) {
		this(map, color, 2);
	}

	final static class RenderFrame {
		ElementLayers layers = new ElementLayers();
		MapPosition position = new MapPosition();

		RenderFrame() {
		}
	}

	final class Worker extends SimpleWorker<RenderFrame> {
		private final int limit = 2048;

		/**
		 * Two doubles per point, reused until the path changes. screenCoords is kept the same
		 * length, so one run of points always fits.
		 */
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

		public boolean updateFrame(RenderFrame frame) {

			// Starting from the cached count lets an unchanged path be placed again from coords
			// when only the map has moved.
			int coordinateCount = pointCount;

			if (pathDirty) {
				synchronized (points) {
					pathDirty = false;

					coordinateCount = points.size();

					pointCount = coordinateCount;
					double[] c = this.coords;

					// Example: 3 points need 6 slots, so the initial 2-slot arrays are replaced.
					if (coordinateCount * 2 >= c.length) {
						c = new double[coordinateCount * 2];
						this.coords = c;
						screenCoords = new float[coordinateCount * 2];
					}

					for (int i = 0; i < coordinateCount; i++) {
						org.oscim.core.a.a(points.get(i), c, i);
					}
				}
			} else if (pendingGeometry != null) {
				GeometryBuffer g = pendingGeometry;
				pendingGeometry = null;

				coordinateCount = g.b[0];
				double[] c = this.coords;
				if (coordinateCount > c.length) {
					c = new double[coordinateCount * 2];
					this.coords = c;
					screenCoords = new float[coordinateCount * 2];
				}

				// The count here is in values, not points: a count of 6 writes points 0, 1 and 2
				// and is then halved to 3.
				for (int i = 0; i < coordinateCount; i += 2) {
					org.oscim.core.a.a(g.a[i + 1], g.a[i], c, i >> 1);
				}
				coordinateCount >>= 1;
				pointCount = coordinateCount;
			}

			// An empty path clears any existing layers, and the run still returns true.
			if (coordinateCount == 0) {
				if (frame.layers.a() != null) {
					frame.layers.e();
					b.c();
				}
				return true;
			}

			LineLayer layer = frame.layers.a(0);
			layer.c = lineStyle;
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

			// Points beyond half the map width are shifted by a full width and tagged with their
			// side. Example: with max 1000, sx 1500 becomes -500 and nx becomes -1.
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

			// pos counts floats, two per point, so pos > 2 below means at least two points are
			// buffered.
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
				// A point on a different side of the wrap flushes the run so far and starts a new
				// run, so no segment joins the two sides.
				if (nx != n) {
					if (pos > 2)
						layer.a(pp, pos, false);
					nx = n;
					clipper.a(sx, sy);
					pos = putPoint(pp, 0, sx, sy);
					continue;
				}

				int clip = clipper.b(sx, sy);
				// A result below 1 ends the current run. A negative result also adds the 4-float
				// segment returned by the clipper.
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
				// lx and ly hold the last appended point, not the last one seen, so skipped points
				// never move the reference for this test.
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

		/**
		 * Starting at -1 makes the first draw always resubmit the worker.
		 */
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
}
