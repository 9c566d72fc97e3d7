// Stand-in for the indoor map server of com.jalbemex.map3d, which can't be had. From the building
// model in stubs/server-data/indoor-map.json it answers, each time computed from the model and the
// request:
//   GET  /itiles/{buildId}/{floor}/{z}/{x}/{y}.itile  the floor's features clipped to the tile (.itile binary)
//   POST /poi/search  buildId, keyword                  <pois><poi>... read by POIModel (empty body: nothing found)
//   POST /route/plan  buildId, start_*, stop_*, poi_*   <route>... read by NavigateModel (empty body: no route)
// Local coordinates are metres with y positive downward; they map to WGS84 as SpatialUtils does
// (origin and rotation from the model).
package stubs.indoormap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndoorMapServer {
	public static final int DEFAULT_PORT = 8687;
	private static final double EARTH_RADIUS = 6378137;
	private static final Pattern TILE = Pattern.compile("/itiles/([^/]+)/([^/]+)/(\\d+)/(\\d+)/(\\d+)\\.itile");
	private static HttpServer server;

	static class Feature {
		long id;
		int cat;
		String name;
		double[] ring; // local x,y pairs, open
		double[] merc; // Mercator x,y pairs in [0,1], open
		double cx, cy;
	}

	static class Floor {
		String id, uuid;
		int level;
		List<Feature> features = new ArrayList<Feature>();
	}

	static class Edge {
		final int to;
		final double w;

		Edge(int to, double w) {
			this.to = to;
			this.w = w;
		}
	}

	/** A point of a planned route. type: 3 start/stop/waypoint, 2 floor change, 1 other. */
	static class RoutePoint {
		String id, name = "", to = "";
		int type = 1, floor;
		double x, y;

		RoutePoint(String id, int floor, double x, double y) {
			this.id = id;
			this.floor = floor;
			this.x = x;
			this.y = y;
		}
	}

	private final String buildId;
	private final double lat0, lon0, rot;
	private final long timestamp;
	private final Map<Integer, String[]> categories = new HashMap<Integer, String[]>();
	private final Map<Integer, Integer> hop = new HashMap<Integer, Integer>();
	private final List<Floor> floors = new ArrayList<Floor>();
	// walkway graph: node n at (nx[n], ny[n]) on floor nf[n]
	private final List<Double> nx = new ArrayList<Double>(), ny = new ArrayList<Double>();
	private final List<Integer> nf = new ArrayList<Integer>();
	private final List<String> nName = new ArrayList<String>(), nConnector = new ArrayList<String>();
	private final List<List<Edge>> adj = new ArrayList<List<Edge>>();
	private final List<int[]> segs = new ArrayList<int[]>();
	private final Map<String, Integer> index = new HashMap<String, Integer>();

	public static synchronized void start(int port) {
		if (server != null) return;
		try {
			final IndoorMapServer mapServer = new IndoorMapServer(load());
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", exchange -> mapServer.handle(exchange));
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("indoor map stand-in not started on port " + port, e);
		}
	}

	private static JsonObject load() throws IOException {
		try (Reader r = new InputStreamReader(IndoorMapServer.class.getResourceAsStream("/indoor-map.json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	IndoorMapServer(JsonObject model) {
		buildId = model.get("id").getAsString();
		lat0 = model.getAsJsonArray("origin").get(0).getAsDouble();
		lon0 = model.getAsJsonArray("origin").get(1).getAsDouble();
		rot = model.get("rotation").getAsDouble();
		timestamp = model.get("timestamp").getAsLong();
		for (Map.Entry<String, JsonElement> e : model.getAsJsonObject("categories").entrySet())
			categories.put(Integer.valueOf(e.getKey()), e.getValue().getAsString().toLowerCase(Locale.ROOT).split(" "));
		for (Map.Entry<String, JsonElement> e : model.getAsJsonObject("hop").entrySet())
			hop.put(Integer.valueOf(e.getKey()), e.getValue().getAsInt());
		JsonObject nodes = model.getAsJsonObject("nodes");
		JsonArray ways = model.getAsJsonArray("ways");
		JsonArray floorArray = model.getAsJsonArray("floors");
		for (int i = 0; i < floorArray.size(); i++) {
			JsonObject o = floorArray.get(i).getAsJsonObject();
			Floor f = new Floor();
			f.id = o.get("id").getAsString();
			f.uuid = f.id.toUpperCase(Locale.ROOT);
			f.level = i + 1;
			for (JsonElement e : o.getAsJsonArray("features")) {
				JsonArray a = e.getAsJsonArray();
				double[] c = new double[a.size() - 2];
				for (int k = 0; k < c.length; k++) c[k] = a.get(k + 2).getAsDouble();
				f.features.add(feature(f.level * 1000L + f.features.size() + 1, a.get(0).getAsInt(), a.get(1).getAsString(), c));
			}
			floors.add(f);
			for (JsonElement w : ways) {
				String[] names = w.getAsString().split(" ");
				for (int k = 1; k < names.length; k++) {
					int a = node(i, names[k - 1], nodes), b = node(i, names[k], nodes);
					link(a, b, dist(nx.get(a), ny.get(a), nx.get(b), ny.get(b)));
					segs.add(new int[] {a, b});
				}
			}
		}
		JsonArray connectors = model.getAsJsonArray("connectors");
		for (int j = 0; j < connectors.size(); j++) {
			JsonArray a = connectors.get(j).getAsJsonArray();
			int cat = a.get(0).getAsInt();
			String name = a.get(1).getAsString();
			int prev = -1;
			for (String fid : a.get(7).getAsString().split(" ")) {
				int i = floorIndex(fid);
				Floor f = floors.get(i);
				f.features.add(feature(f.level * 1000L + 900 + j + 1, cat, name, new double[] {a.get(3).getAsDouble(),
						a.get(4).getAsDouble(), a.get(5).getAsDouble(), a.get(6).getAsDouble()}));
				int n = node(i, a.get(2).getAsString(), nodes);
				nConnector.set(n, name);
				if (prev >= 0) link(prev, n, hop.get(cat));
				prev = n;
			}
		}
	}

	private Feature feature(long id, int cat, String name, double[] c) {
		Feature f = new Feature();
		f.id = id;
		f.cat = cat;
		f.name = name;
		f.ring = c.length == 4 ? new double[] {c[0], c[1], c[2], c[1], c[2], c[3], c[0], c[3]} : c;
		int n = f.ring.length / 2;
		f.merc = new double[f.ring.length];
		for (int k = 0; k < n; k++) {
			double[] ll = toLatLon(f.ring[2 * k], f.ring[2 * k + 1]);
			f.merc[2 * k] = (ll[1] + 180) / 360;
			double s = Math.sin(Math.toRadians(ll[0]));
			f.merc[2 * k + 1] = 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
			f.cx += f.ring[2 * k] / n;
			f.cy += f.ring[2 * k + 1] / n;
		}
		return f;
	}

	private int node(int floor, String name, JsonObject nodes) {
		String key = floor + "/" + name;
		Integer n = index.get(key);
		if (n == null) {
			JsonArray p = nodes.getAsJsonArray(name);
			n = nx.size();
			nx.add(p.get(0).getAsDouble());
			ny.add(p.get(1).getAsDouble());
			nf.add(floor);
			nName.add(name);
			nConnector.add(null);
			adj.add(new ArrayList<Edge>());
			index.put(key, n);
		}
		return n;
	}

	private void link(int a, int b, double w) {
		adj.get(a).add(new Edge(b, w));
		adj.get(b).add(new Edge(a, w));
	}

	private int floorIndex(String id) {
		for (int i = 0; i < floors.size(); i++)
			if (floors.get(i).id.equalsIgnoreCase(id)) return i;
		return -1;
	}

	/** Local metres (y down) to {lat, lon}, as SpatialUtils.transformPoint(x, -y). */
	private double[] toLatLon(double x, double y) {
		double r = Math.toRadians(rot), up = -y;
		double east = x * Math.cos(r) - up * Math.sin(r), north = x * Math.sin(r) + up * Math.cos(r);
		return new double[] {lat0 + Math.toDegrees(north / EARTH_RADIUS), lon0 + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(lat0))))};
	}

	private static double dist(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getRawPath();
			List<String[]> q = new ArrayList<String[]>();
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), q);
			Matcher tileMatcher = TILE.matcher(path);
			if (tileMatcher.matches()) {
				int f = floorIndex(tileMatcher.group(2));
				if (!buildId.equals(tileMatcher.group(1)) || f < 0) send(exchange, 404, "text/plain", "no such building/floor".getBytes(StandardCharsets.UTF_8));
				else send(exchange, 200, "application/octet-stream", tile(floors.get(f), Integer.parseInt(tileMatcher.group(3)),
						Integer.parseInt(tileMatcher.group(4)), Integer.parseInt(tileMatcher.group(5))));
			} else if (path.equals("/poi/search")) {
				sendXml(exchange, buildId.equals(first(q, "buildId")) ? search(first(q, "keyword")) : "");
			} else if (path.equals("/route/plan")) {
				sendXml(exchange, buildId.equals(first(q, "buildId")) ? route(q) : "");
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void parse(String s, List<String[]> out) throws IOException {
		if (s.isEmpty()) return;
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) out.add(new String[] {URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8")});
		}
	}

	private static String first(List<String[]> q, String name) {
		for (String[] p : q)
			if (p[0].equals(name)) return p[1];
		return null;
	}

	private static List<String> all(List<String[]> q, String name) {
		List<String> l = new ArrayList<String>();
		for (String[] p : q)
			if (p[0].equals(name)) l.add(p[1]);
		return l;
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		send(exchange, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	// ---------------------------------------------------------------- tiles

	/**
	 * int payload length, then the payload: int version, int feature count, per feature: byte 3
	 * (polygon), int n, n x (int lonE6, int latE6) closed ring, int 8 attributes: [0] long id, [1]
	 * string name, [2] double label lat, [3] double label lon, [4] string floor (F3), [5] int level,
	 * [6] int category, [7] long timestamp. Big-endian; a string is int length + UTF-16 units.
	 */
	byte[] tile(Floor f, int z, int tx, int ty) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		int count = 0;
		if (z >= 14 && z <= 17) {
			double n = 1 << z, x0 = tx / n, y0 = ty / n, x1 = (tx + 1) / n, y1 = (ty + 1) / n;
			for (Feature fe : f.features) {
				double[] c = clip(clip(clip(clip(fe.merc, 0, x0, 1), 0, x1, -1), 1, y0, 1), 1, y1, -1);
				if (c.length < 6) continue;
				count++;
				d.writeByte(3);
				d.writeInt(c.length / 2 + 1);
				for (int k = 0; k <= c.length; k += 2) {
					int i = k % c.length;
					d.writeInt((int) Math.round((c[i] * 360 - 180) * 1e6));
					d.writeInt((int) Math.round((90 - 360 * Math.atan(Math.exp((c[i + 1] - 0.5) * 2 * Math.PI)) / Math.PI) * 1e6));
				}
				double[] label = toLatLon(fe.cx, fe.cy);
				d.writeInt(8);
				d.writeByte(2);
				d.writeLong(fe.id);
				d.writeByte(1);
				d.writeInt(fe.name.length());
				d.writeChars(fe.name);
				d.writeByte(3);
				d.writeDouble(label[0]);
				d.writeByte(3);
				d.writeDouble(label[1]);
				d.writeByte(1);
				d.writeInt(f.uuid.length());
				d.writeChars(f.uuid);
				d.writeByte(0);
				d.writeInt(f.level);
				d.writeByte(0);
				d.writeInt(fe.cat);
				d.writeByte(2);
				d.writeLong(timestamp);
			}
		}
		byte[] features = bytes.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream(features.length + 12);
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(features.length + 8);
		o.writeInt(1000000);
		o.writeInt(count);
		o.write(features);
		return out.toByteArray();
	}

	/** Sutherland-Hodgman: keeps the part of ring where sign * (coordinate axis - v) >= 0. */
	private static double[] clip(double[] ring, int axis, double v, int sign) {
		int n = ring.length / 2;
		double[] out = new double[ring.length * 2 + 4];
		int m = 0;
		for (int k = 0; k < n; k++) {
			int a = ((k + n - 1) % n) * 2, b = k * 2;
			double da = sign * (ring[a + axis] - v), db = sign * (ring[b + axis] - v);
			if ((da >= 0) != (db >= 0)) {
				double t = da / (da - db);
				out[m++] = ring[a] + t * (ring[b] - ring[a]);
				out[m++] = ring[a + 1] + t * (ring[b + 1] - ring[a + 1]);
			}
			if (db >= 0) {
				out[m++] = ring[b];
				out[m++] = ring[b + 1];
			}
		}
		return Arrays.copyOf(out, m);
	}

	// ---------------------------------------------------------------- POI search

	/** POIs of every floor whose name or a word of whose category contains keyword. */
	String search(String keyword) {
		if (keyword == null || keyword.trim().isEmpty()) return "";
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		StringBuilder sb = new StringBuilder();
		for (Floor f : floors)
			for (Feature fe : f.features) {
				if (fe.name.isEmpty() || !matches(fe, k)) continue;
				sb.append("<poi><id_poi>").append(fe.id).append("</id_poi><name_poi>").append(esc(fe.name))
						.append("</name_poi><floor>").append(f.uuid).append("</floor><x_indoor>").append(num(fe.cx))
						.append("</x_indoor><y_indoor>").append(num(fe.cy)).append("</y_indoor></poi>\n");
			}
		return sb.length() == 0 ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pois>\n" + sb + "</pois>\n";
	}

	private boolean matches(Feature fe, String k) {
		if (fe.name.toLowerCase(Locale.ROOT).contains(k)) return true;
		String[] words = categories.get(fe.cat);
		if (words != null) for (String w : words)
			if (w.contains(k)) return true;
		return false;
	}

	// ---------------------------------------------------------------- routes

	/** Shortest walkway path start -> poi... -> stop, as the turning points NavigateModel reads. */
	String route(List<String[]> q) {
		List<RoutePoint> ends = new ArrayList<RoutePoint>();
		ends.add(endpoint(q, "start", 0));
		List<String> wps = all(q, "poi_floor");
		for (int i = 0; i < wps.size(); i++) ends.add(endpoint(q, "poi", i));
		ends.add(endpoint(q, "stop", 0));
		List<RoutePoint> pts = new ArrayList<RoutePoint>();
		for (int i = 0; i < ends.size(); i++) {
			if (ends.get(i) == null) return "";
			ends.get(i).type = 3;
		}
		ends.get(0).name = "起点";
		ends.get(ends.size() - 1).name = "终点";
		for (int i = 1; i < ends.size(); i++) {
			List<RoutePoint> leg = leg(ends.get(i - 1), ends.get(i));
			if (leg == null) return "";
			for (RoutePoint p : leg.subList(i == 1 ? 0 : 1, leg.size())) add(pts, p);
		}
		double total = 0;
		for (int i = 1; i < pts.size(); i++)
			if (pts.get(i).floor == pts.get(i - 1).floor) total += dist(pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<route>\n<prompt>")
				.append(esc(prompt(pts, total))).append("</prompt>\n<length_all>").append(num(total)).append("</length_all>\n");
		for (RoutePoint p : pts)
			sb.append("<poi_inflection><id_poi>").append(esc(p.id)).append("</id_poi><name_poi>").append(esc(p.name))
					.append("</name_poi><type_poi>").append(p.type).append("</type_poi><x_indoor>").append(num(p.x))
					.append("</x_indoor><y_indoor>").append(num(p.y)).append("</y_indoor><floor>").append(floors.get(p.floor).uuid)
					.append("</floor><to_floor>").append(p.to).append("</to_floor></poi_inflection>\n");
		return sb.append("</route>\n").toString();
	}

	/** The i-th point named prefix: _floor with _x/_y (y down) and _name. */
	private RoutePoint endpoint(List<String[]> q, String prefix, int i) {
		List<String> fl = all(q, prefix + "_floor");
		int f = i < fl.size() ? floorIndex(fl.get(i)) : -1;
		if (f < 0) return null;
		RoutePoint p = new RoutePoint(prefix + (prefix.equals("poi") ? i + 1 : ""), f, Double.parseDouble(all(q, prefix + "_x").get(i)),
				Math.abs(Double.parseDouble(all(q, prefix + "_y").get(i))));
		String name = all(q, prefix + "_name").get(i);
		p.name = !name.isEmpty() ? name : "途经点" + (i + 1);
		return p;
	}

	/** Dijkstra from a to b; both join the graph at their nearest walkway point on their floor. */
	private List<RoutePoint> leg(RoutePoint a, RoutePoint b) {
		int n = nx.size();
		double[] px = new double[n + 4], py = new double[n + 4];
		int[] pf = new int[n + 4];
		Map<Integer, List<Edge>> extra = new HashMap<Integer, List<Edge>>();
		int[] sa = join(a, n, px, py, pf, extra), sb = join(b, n + 2, px, py, pf, extra);
		if (sa == null || sb == null) return null;
		if (sa == sb) addExtra(extra, n + 1, n + 3, dist(px[n + 1], py[n + 1], px[n + 3], py[n + 3]));
		double[] best = new double[n + 4];
		int[] from = new int[n + 4];
		Arrays.fill(best, Double.MAX_VALUE);
		Arrays.fill(from, -1);
		best[n] = 0;
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((u, v) -> Double.compare(u[0], v[0]));
		queue.add(new double[] {0, n});
		while (!queue.isEmpty()) {
			double[] e = queue.poll();
			int u = (int) e[1];
			if (e[0] > best[u]) continue;
			if (u == n + 2) break;
			List<Edge> out = new ArrayList<Edge>(u < n ? adj.get(u) : new ArrayList<Edge>());
			if (extra.containsKey(u)) out.addAll(extra.get(u));
			for (Edge ed : out)
				if (best[u] + ed.w < best[ed.to]) {
					best[ed.to] = best[u] + ed.w;
					from[ed.to] = u;
					queue.add(new double[] {best[ed.to], ed.to});
				}
		}
		if (from[n + 2] < 0) return null;
		List<Integer> path = new ArrayList<Integer>();
		for (int u = n + 2; u >= 0; u = from[u]) path.add(0, u);
		List<RoutePoint> l = new ArrayList<RoutePoint>();
		for (int k = 0; k < path.size(); k++) {
			int u = path.get(k);
			if (u == n) l.add(a);
			else if (u == n + 2) l.add(b);
			else if (u > n) l.add(new RoutePoint("", pf[u], px[u], py[u]));
			else {
				RoutePoint p = new RoutePoint(nName.get(u), nf.get(u), nx.get(u), ny.get(u));
				int next = k + 1 < path.size() && path.get(k + 1) < n ? path.get(k + 1) : -1;
				if (next >= 0 && nf.get(next) != p.floor) {
					int last = next;
					while (k + 2 < path.size() && path.get(k + 2) < n && nf.get(path.get(k + 2)) != nf.get(path.get(k + 1))) last = path.get(++k + 1);
					p.to = floors.get(nf.get(last)).uuid;
					p.type = 2;
					p.name = nConnector.get(u);
				} else if (!l.isEmpty() && l.get(l.size() - 1).floor != p.floor) {
					p.name = nConnector.get(u);
				}
				l.add(p);
			}
		}
		return l;
	}

	/** Adds temp nodes p (index t) and its projection on the nearest walkway (t+1); returns that walkway. */
	private int[] join(RoutePoint p, int t, double[] px, double[] py, int[] pf, Map<Integer, List<Edge>> extra) {
		int[] bestSeg = null;
		double bestD = Double.MAX_VALUE, qx = 0, qy = 0;
		for (int[] s : segs) {
			if (nf.get(s[0]) != p.floor) continue;
			double ax = nx.get(s[0]), ay = ny.get(s[0]), bx = nx.get(s[1]), by = ny.get(s[1]);
			double l2 = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
			double u = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - ax) * (bx - ax) + (p.y - ay) * (by - ay)) / l2));
			double x = ax + u * (bx - ax), y = ay + u * (by - ay), d = dist(p.x, p.y, x, y);
			if (d < bestD) {
				bestD = d;
				bestSeg = s;
				qx = x;
				qy = y;
			}
		}
		if (bestSeg == null) return null;
		px[t] = p.x;
		py[t] = p.y;
		px[t + 1] = qx;
		py[t + 1] = qy;
		pf[t] = pf[t + 1] = p.floor;
		addExtra(extra, t, t + 1, bestD);
		for (int e : bestSeg) addExtra(extra, t + 1, e, dist(qx, qy, nx.get(e), ny.get(e)));
		return bestSeg;
	}

	private static void addExtra(Map<Integer, List<Edge>> extra, int a, int b, double w) {
		extra.computeIfAbsent(a, k -> new ArrayList<Edge>()).add(new Edge(b, w));
		extra.computeIfAbsent(b, k -> new ArrayList<Edge>()).add(new Edge(a, w));
	}

	/** Appends p, dropping plain points that coincide with a neighbour or lie on a straight line. */
	private static void add(List<RoutePoint> pts, RoutePoint p) {
		if (!pts.isEmpty()) {
			RoutePoint last = pts.get(pts.size() - 1);
			if (last.floor == p.floor && dist(last.x, last.y, p.x, p.y) < 0.5) {
				if (p.type == 1 && p.name.isEmpty()) return;
				if (last.type == 1 && last.name.isEmpty()) pts.remove(pts.size() - 1);
			}
		}
		pts.add(p);
		int k = pts.size() - 2;
		if (k < 1) return;
		RoutePoint a = pts.get(k - 1), m = pts.get(k);
		if (m.type == 1 && m.name.isEmpty() && a.floor == m.floor && m.floor == p.floor && Math.abs(angle(a, m, p)) < 10) pts.remove(k);
	}

	/** Turn angle at m in degrees, positive to the right (y points down). */
	private static double angle(RoutePoint a, RoutePoint m, RoutePoint b) {
		double ax = m.x - a.x, ay = m.y - a.y, bx = b.x - m.x, by = b.y - m.y;
		return Math.toDegrees(Math.atan2(ax * by - ay * bx, ax * bx + ay * by));
	}

	private String prompt(List<RoutePoint> pts, double total) {
		StringBuilder sb = new StringBuilder("从起点出发");
		double d = 0;
		for (int i = 1; i < pts.size(); i++) {
			RoutePoint a = pts.get(i - 1), p = pts.get(i);
			if (a.floor != p.floor) continue;
			d += dist(a.x, a.y, p.x, p.y);
			String walk = d >= 1 ? "，直行约" + Math.round(d) + "米" : "";
			if (i == pts.size() - 1) {
				sb.append(walk).append("到达终点");
			} else if (!p.to.isEmpty()) {
				sb.append(walk).append("到达").append(p.name).append("，乘").append(p.name.replaceAll(".*号", "")).append("至").append(p.to);
			} else if (p.type == 3) {
				sb.append(walk).append("到达").append(p.name);
			} else if (i + 1 < pts.size() && pts.get(i + 1).floor == p.floor && Math.abs(angle(a, p, pts.get(i + 1))) >= 30) {
				sb.append(walk).append(angle(a, p, pts.get(i + 1)) > 0 ? "后右转" : "后左转");
			} else {
				continue;
			}
			d = 0;
		}
		return sb.append("。全程约").append(Math.round(total)).append("米。").toString();
	}

	private static String num(double v) {
		return String.format(Locale.ROOT, "%.1f", v);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
