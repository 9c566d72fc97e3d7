/*
 * Draws a shape built from a list of geographic points as one extruded indoor layer that fades in
 * and out with zoom. Callers change points under its lock and set dirty; the Worker then re-reads
 * them into coords, projects them around the current map position, splits on world wrap, clips
 * them, and fills a RenderState's IndoorExtrusionLayer through the shared element. On each frame
 * RenderPath sets alpha from zoom against showZoom 17, takes the RenderState from worker.c() and
 * hands its layer to one reused IndoorExtrusionLayers.
 */
package com.jalbemex.map3d.layer.build;

import java.util.ArrayList;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapElement;
import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.layers.Layer;
import org.oscim.map.Map;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.MapRenderer;
import org.oscim.utils.FastMath;
import org.oscim.utils.async.SimpleWorker;
import org.oscim.utils.geom.LineClipper;

public class ModelOverlay extends Layer {

    public ModelOverlay(Map map, int level) {
        this(map, 5, level);
    }

    public ModelOverlay(Map map, int minZoom, int level) {
        super(map);
        this.worker = new Worker(map);
        this.mRenderer = new RenderPath();
        this.points = new ArrayList<>();
    }

    final class RenderPath extends IndoorExtrusionRenderer {

        public RenderPath() {
            super(false, true);
        }
        /**
         * True only while fading in, so a change of direction can be seen and startTime backdated
         * from the current alpha.
         */
        private boolean animating;

        private long startTime;

        private IndoorExtrusionLayers layers;
        @Override public synchronized void a(GLViewport viewport)
        {
            int zoom = viewport.v.f;
            int relZ = zoom - showZoom;
            // relZ below -1 means zoom is 15 or less. The shape is hidden at once, with no fade,
            // and the fade state is reset.
            if (relZ < -1) {
                alpha = 0;
                animating = false;
                a(false);
            } else {
                // At zoom 17 or more the shape fades in and at zoom 16 (relZ -1) it fades out; no
                // time step is taken once alpha is already 1 or 0 in that direction.
                if (relZ >= 0) {
                    if (alpha < 1) {
                        long now = System.currentTimeMillis();
                        // Backdating startTime by alpha times 250 ms resumes a partial fade: from
                        // alpha 0.4 the start is 100 ms ago, so the next step computes 100 / 250 =
                        // 0.4 and continues upward.
                        if (!animating)
                            startTime = now - (long) (alpha * fadeInMillis);
                        animating = true;
                        alpha = FastMath.a((now - startTime) / fadeInMillis, 0, 1);
                        MapRenderer.c();
                    }
                } else if (alpha > 0) {
                    long now = System.currentTimeMillis();

                    // The fade-out mirrors this over 400 ms: from alpha 0.75 the start is
                    // backdated by 0.25 * 400 = 100 ms, giving 1 - 100 / 400 = 0.75 again.
                    if (animating)
                        startTime = now - (long) ((1 - alpha) * fadeOutMillis);
                    animating = false;
                    alpha = FastMath.a(1 - (now - startTime) / fadeOutMillis, 0, 1);
                    MapRenderer.c();
                }
                if (alpha == 0) {
                    a(false);
                } else {
                    // The one-slot array and the IndoorExtrusionLayers are created on the first
                    // visible frame and reused; layerCount becomes 1 only when prepare() returns
                    // true.
                    if (extrusionLayers == null) {
                        extrusionLayers = new IndoorExtrusionLayers[1];
                    }
                    // With no state handed over, nothing below runs and a(true) is not called this
                    // frame.
                    RenderState nextState = (RenderState) worker.c();
                    if (nextState != null) {
                        if (layers == null) {
                            layers = new IndoorExtrusionLayers(viewport.v.f, viewport.v.a_3, viewport.v.b);
                        }
                        layers.setLayer(nextState.layer);


                        if (layers.prepare()) {
                            extrusionLayers[0] = layers;
                            layerCount = 1;
                        }

                        a(true);
                    }
                }
            }
        }
        private int lastTileX = -1;
        private int lastTileY = -1;
        private int lastLayerIndex = -1;
        private final int showZoom = 17;
        private final int hideZoom = 17;
        private final float fadeInMillis = 250;
        private final float fadeOutMillis = 400;

    }

    static final class RenderState {
        MapPosition position = new MapPosition();
        IndoorExtrusionLayer layer = null;
    }

    /**
     * coords, clipBuffer and visibleCount persist between runs, so unchanged points are not
     * converted again.
     */
    final class Worker extends SimpleWorker {
        private final int extent;
        private double[] coords;
        private final LineClipper clipper;

        private float[] clipBuffer;
        private int visibleCount;

        /**
         * The overloads cross over: a(Object) clears through b(RenderState), and b(Object) builds
         * through a(RenderState).
         */
        @Override
        public void a(Object task) {
            b((RenderState) task);
        }

        @Override
        public boolean b(Object task) {
            return a((RenderState) task);
        }

        public Worker(Map map) {
            super(map, 0, new RenderState(), new RenderState());
            this.extent = 2048;
            this.coords = new double[2];
            this.clipper = new LineClipper(-extent, -extent, extent, extent);
            this.clipBuffer = new float[0];
        }

        public boolean a(RenderState renderState) {
            // visibleCount keeps the count from the last re-read, so when dirty is false the
            // coords from that pass are reused.
            int numPoints = visibleCount;
            if (dirty) {
                synchronized (points) {
                    dirty = false;
                    numPoints = points.size();
                    visibleCount = numPoints;


                    ArrayList<GeoPoint> pts = points;
                    double[] coords = this.coords;
                    // Arrays hold two slots per point, x then y; e.g. 3 points need 6, so the
                    // starting length of 2 is replaced, and clipBuffer gets the same size, which
                    // bounds every putPoint index below.
                    if ((numPoints << 1) >= coords.length) {
                        coords = new double[numPoints << 1];
                        this.coords = coords;
                        this.clipBuffer = new float[numPoints << 1];
                    }

                    for (int i = 0; i < numPoints; i++) {
                        org.oscim.core.a.a(pts.get(i), coords
                                , i);
                    }


                }


            }
            if (numPoints == 0) {
                b(renderState);
                b.c();
                return true;
            }
            b.b(renderState.position);
            int zoom = renderState.position.f;
            renderState.position.c = 1 << zoom;
            double x = renderState.position.a_3;
            double y = renderState.position.b;
            // The layer and its color array are made once per RenderState and kept for later runs.
            if (renderState.layer == null) {
                float ymax = (float) org.oscim.core.a.a(org.oscim.core.a.b(y), 1 << zoom);
                renderState.layer = new IndoorExtrusionLayer(0, ymax,
                        new float[] { 0.0f, 0.0f, 0.8384775f, 0.91764706f, 0.0f, 0.0f, 0.8384775f, 0.91764706f,
                                0.0f, 0.0f, 0.8384775f, 0.91764706f, 0.8509804f, 0.84705883f, 0.8392157f, 1.0f });
            }

            // scale is Tile.a * 2^zoom and division is half of it, so a point more than division
            // away horizontally is moved by 2 * division; e.g. with scale 1024 and px 600,
            // division is 512 and px becomes 600 - 1024 = -424.
            double scale = (Tile.a * renderState.position.c);
            int v = 0;
            int connected;
            int division = Tile.a << (zoom - 1);
            // pcy: world-wrap side of the previous point, pcx: side of the current point
            int sx, sy, px, py, pcx, pcy;
            px = (int) ((this.coords[0] - x) * scale);
            py = (int) ((this.coords[1] - y) * scale);
            if (px > division) {
                px -= division << 1;
                pcy = -1;
            } else if (px < -division) {
                px += division << 1;
                pcy = 1;
            } else {
                pcy = 0;
            }
            clipper.a(px, py);
            v = putPoint(clipBuffer, v, px, py);
            float[] points = null;
            float x1 = px;
            float y1 = py;
            float x2, y2;
            for (int c = 2; c < numPoints << 1; c += 2) {
                sx = (int) ((this.coords[c + 0] - x) * scale);
                sy = (int) ((this.coords[c + 1] - y) * scale);
                if (sx > division) {
                    sx -= division << 1;
                    pcx = -1;
                } else if (sx < -division) {
                    sx += division << 1;
                    pcx = 1;
                } else {
                    pcx = 0;
                }
                // When the wrap side differs from the previous point's, the clipper restarts here
                // and the buffer restarts at index 0, dropping the run collected so far.
                if (pcx != pcy) {
                    clipper.a(sx, sy);
                    v = putPoint(clipBuffer, 0,
                            sx, sy);
                    pcy = pcx;
                    continue;
                }
                connected = clipper.b(sx, sy);

                // A clip result below 1 discards the buffered run by setting v to 0; a negative
                // result also takes points and the new x1, y1 from the clipper.
                if (connected < 1) {
                    if (connected < 0) {
                        points = clipper.a(points, 0);
                        x1 = clipper.c;
                        y1 = clipper.d;
                    }
                    v = 0;
                    continue;
                }

                x2 = sx;
                y2 = sy;
                float dx = x2 - x1;
                float dy = y2 - y1;

                v = putPoint(clipBuffer, v,
                        sx,
                        sy);
                x1 = sx;
                y1 = sy;
            }
            element.b();
            element.g();

            // Walks the v entries of clipBuffer written in this pass from the end, so points enter
            // element in reverse order.
            for (int i=v - 1;i>=0;) {
                // clipBuffer[i - 1] is x and clipBuffer[i] is y; v is always even, so i runs over
                // odd indices down to 1.
                element.a(clipBuffer[i - 1], clipBuffer[i]);
                i -= 2;
            }
            renderState.layer.add(element, 9000f, 300f);
            this.b.c();
            return true;
        }
        /**
         * Writes x and y at index and index + 1 and returns index + 2; callers rely on clipBuffer
         * holding two slots per point.
         */
        private int putPoint(float[] buffer, int index, int x, int y) {
            buffer[index++] = x;
            buffer[index++] = y;
            return index;
        }
        /**
         * A RenderState with no layer yet is left as it is.
         */
        public void b(RenderState renderState) {
            if (renderState.layer != null) {
                renderState.layer.clear();
            }
        }
    }
    /**
     * One MapElement shared by every worker run and refilled each time before it is added to the
     * layer.
     */
    private final MapElement element = new MapElement(128, 4);
    final Worker worker;
    protected final ArrayList<GeoPoint> points;
    /**
     * Checked before the lock on points is taken and cleared inside it; the worker re-reads points
     * only when it is true.
     */
    protected boolean dirty;
}
