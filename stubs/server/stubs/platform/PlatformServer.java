// Stand-in for the airport's platform server (/hgh_platform/rest/...), which can't be had. It
// answers every request PATH of the app's DTOs from stubs/server-data/platform-data.json plus the
// state it keeps in memory (users, sessions, followed flights), serves the HTML5
// pages named in the data and plain solid-colour PNGs for every image URL. In the data, "~/" stands
// for "http://<request Host>/hgh_platform/".
package stubs.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.platform.Flights.Flight;

public class PlatformServer {
	public static final int DEFAULT_PORT = 8686;
	private static final Pattern IMG = Pattern.compile("/hgh_platform/img/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})/[^/]+\\.png");
	private static final Map<String, String> STATUS = map("PLA", "计划", "FOR", "预计", "TAK", "起飞", "ARR", "到达", "DLY", "延误", "CNL", "取消");
	private static HttpServer server;

	private final JsonObject data;
	private final Flights flights;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Set<String>> focus = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, String>> vips = new HashMap<String, Map<String, String>>();

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("platform stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static synchronized void start(int port) {
		if (server != null) return;
		System.setProperty("java.awt.headless", "true");
		try {
			final PlatformServer p = new PlatformServer(load());
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", x -> p.handle(x));
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("platform stand-in not started on port " + port, e);
		}
	}

	private static JsonObject load() throws Exception {
		try (Reader r = new InputStreamReader(PlatformServer.class.getResourceAsStream("/platform-data.json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	PlatformServer(JsonObject data) {
		this.data = data;
		this.flights = new Flights(data);
		for (JsonElement e : data.getAsJsonArray("users")) {
			Map<String, String> u = new HashMap<String, String>();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) u.put(f.getKey(), f.getValue().getAsString());
			users.put(u.get("phoneNo"), u);
		}
	}

	private void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getRawPath();
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			String host = x.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/hgh_platform/";
			Matcher img = IMG.matcher(path);
			if (img.matches()) {
				send(x, 200, "image/png", png(Integer.parseInt(img.group(1)), Integer.parseInt(img.group(2)), img.group(3)));
			} else if (path.contains("/html5/") || path.startsWith("/hgh_app/")) {
				String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("(_content)?\\.html?$", "");
				String[] shop = path.contains("/airportbusiness/") ? shopPage(name, q) : null;
				JsonArray page = shop != null ? gson.toJsonTree(shop).getAsJsonArray() : data.getAsJsonObject("pages").getAsJsonArray(name);
				if (page == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(x, 200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
						+ page.get(0).getAsString() + "</title></head><body><h3>" + page.get(0).getAsString() + "</h3><p>"
						+ page.get(1).getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				Object r = path.startsWith("/hgh_platform/rest/") ? rest(path.substring(19), q.getOrDefault("operate", ""), q) : null;
				JsonElement t = gson.toJsonTree(r != null ? r : err("未知的请求"));
				absolute(t, base);
				send(x, r != null ? 200 : 404, "application/json;charset=UTF-8", gson.toJson(t).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static byte[] png(int w, int h, String rgb) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(rgb, 16)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** Turns the data's "~/..." URLs into absolute ones on this server. */
	private static void absolute(JsonElement e, String base) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				if (isRel(f.getValue())) f.setValue(new JsonPrimitive(base + f.getValue().getAsString().substring(2)));
				else absolute(f.getValue(), base);
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				if (isRel(a.get(i))) a.set(i, new JsonPrimitive(base + a.get(i).getAsString().substring(2)));
				else absolute(a.get(i), base);
			}
		}
	}

	private static boolean isRel(JsonElement e) {
		return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("~/");
	}

	private synchronized Object rest(String service, String op, Map<String, String> q) {
		String user = user(q);
		String airport = param(q, "airport").isEmpty() ? flights.home : param(q, "airport");
		switch (service + "/" + op) {
		// flights
		case "flight/queryByFlightNo": {
			String key = param(q, "flightNo").trim().toUpperCase();
			LocalDate date = Flights.date(param(q, "flightDate"));
			if (key.isEmpty()) return err("请输入航班号");
			if (date == null) return err("日期格式不正确");
			List<Object> rows = new ArrayList<Object>();
			Flight one = null;
			for (Flight f : flights.on(date)) if (f.matches(key)) {
				rows.add(f.row());
				one = f;
			}
			Map<String, Object> m = rows.size() == 1 ? one.detail(focused(user, one)) : new LinkedHashMap<String, Object>();
			m.putAll(page(rows, q, "flightList"));
			return m;
		}
		case "flight/queryByCity": {
			String ori = param(q, "oriAirport"), des = param(q, "desAirport");
			LocalDate date = Flights.date(param(q, "flightDate"));
			if (ori.isEmpty() && des.isEmpty()) return err("请选择出发机场或到达机场");
			if (date == null) return err("日期格式不正确");
			List<Object> rows = new ArrayList<Object>();
			for (Flight f : flights.on(date))
				if ((ori.isEmpty() || ori.equals(f.ori())) && (des.isEmpty() || des.equals(f.des()))) rows.add(f.row());
			return page(rows, q, "flightList");
		}
		case "flight/queryByFlightId": {
			Flight f = flights.byId(param(q, "flightId"));
			return f == null ? err("未找到该航班") : f.detail(focused(user, f));
		}
		case "flight/queryByTransFlightNo": {
			List<Object> rows = new ArrayList<Object>();
			for (String p : new String[] {"", "trans"}) {
				String no = param(q, p.isEmpty() ? "flightNo" : "transFlightNo");
				LocalDate d = Flights.date(param(q, p.isEmpty() ? "flightDate" : "transFlightDate"));
				Flight f = d == null ? null : flights.byNo(no, d);
				if (f == null) return err("未找到航班" + no);
				rows.add(f.row());
			}
			return map("transFlightList", rows);
		}
		case "flight/myFriendFocus": {
			if (user == null) return err("请先登录");
			LocalDate d = Flights.date(param(q, "flightDate"));
			Flight f = d == null ? null : flights.byNo(param(q, "flightNo"), d);
			if (f == null) return err("未找到该航班");
			if (param(q, "friendName").isEmpty() || param(q, "friendCallNo").isEmpty()) return err("请填写亲友姓名和电话");
			focus.computeIfAbsent(user, k -> new LinkedHashSet<String>()).add(f.id());
			return map();
		}
		case "flight/hotLines": {
			LocalDate date = Flights.date(param(q, "flightDate"));
			if (date == null) return err("日期格式不正确");
			Map<String, Integer> count = new LinkedHashMap<String, Integer>();
			for (Flight f : flights.on(date)) count.merge(f.ori() + "-" + f.des(), 1, Integer::sum);
			List<String> routes = new ArrayList<String>(count.keySet());
			routes.sort((a, b) -> count.get(b) - count.get(a));
			List<Object> rows = new ArrayList<Object>();
			for (String r : routes) {
				String o = r.split("-")[0], d = r.split("-")[1];
				rows.add(map("oriAirport", o, "oriAirportName", Flights.s(flights.airport(o), "name"), "takeoffCity", Flights.s(flights.airport(o), "city"),
						"desAirport", d, "desAirportName", Flights.s(flights.airport(d), "name"), "landCity", Flights.s(flights.airport(d), "city")));
			}
			return page(rows, q, "hotLinesList");
		}
		case "flight/pickScreen": {
			List<Flight> arr = flights.on(LocalDate.now());
			arr.sort((a, b) -> a.arr.compareTo(b.arr));
			List<Object> rows = new ArrayList<Object>();
			for (Flight f : arr)
				if (airport.equals(f.des()) && (param(q, "terminal").isEmpty() || param(q, "terminal").equals(Flights.s(f.r, "dt")))) rows.add(f.row());
			return page(rows, q, "flightList");
		}
		// followed flights
		case "myFocus/myFocus": {
			if (user == null) return err("请先登录");
			Flight f = flights.byId(param(q, "flightId"));
			if (f == null) return err("未找到该航班");
			Set<String> s = focus.computeIfAbsent(user, k -> new LinkedHashSet<String>());
			if ("false".equals(param(q, "doOrCancelFocus"))) s.remove(f.id());
			else s.add(f.id());
			return map();
		}
		case "myFocus/queryMyFocusFlight": {
			if (user == null) return err("请先登录");
			List<Object> rows = new ArrayList<Object>();
			for (Flight f : flights.all()) if (focused(user, f)) {
				Map<String, Object> m = f.row();
				m.put("hasFocus", true);
				rows.add(m);
			}
			return page(rows, q, "focusList");
		}
		case "myFocus/queryMyFocusFlightDetail": {
			if (user == null) return err("请先登录");
			Flight f = flights.byId(param(q, "flightId"));
			return f == null ? err("未找到该航班") : map("myFocusFlightDetailList", steps(f));
		}
		case "myFocus/queryMyFocusSuggestFlight": {
			if (user == null) return err("请先登录");
			Flight f = flights.byId(param(q, "flightId"));
			if (f == null) return err("未找到该航班");
			List<Object> rows = new ArrayList<Object>();
			for (Flight s : flights.all())
				if (!s.id().equals(f.id()) && s.ori().equals(f.ori()) && s.des().equals(f.des()) && !s.date.isBefore(f.date)
						&& !s.date.isAfter(f.date.plusDays(1)) && "PLA FOR DLY".contains(s.status())) rows.add(s.row());
			String[] c = flights.company(f.no());
			return map("label", "原航班", "value", f.no() + " " + STATUS.get(f.status()), "label2", c[0] + "客服电话", "value2", c[1],
					"suggestFlightsList", rows);
		}
		case "myFocus/queryAirportMapDetail": {
			Flight f = null;
			for (int d = 0; f == null && d < 2; d++) f = flights.byNo(param(q, "flightNo"), LocalDate.now().plusDays(d));
			return map("flightNo", f != null ? f.no() : param(q, "flightNo"), "myFocusFlightMapList", f != null && f.fromHome() ? spots(f, false) : new ArrayList<Object>());
		}
		case "myFocus/queryAirportMap": {
			Flight f = flights.byId(param(q, "flightId"));
			if (f == null) return err("未找到该航班");
			return map("myFocusFlightMapList", f.fromHome() ? spots(f, true) : new ArrayList<Object>());
		}
		case "myFocus/queryParkOptions": {
			Flight f = flights.byId(param(q, "flightId"));
			if (f == null) return err("未找到该航班");
			if (!data.getAsJsonObject("parkCharges").has(airport)) airport = f.fromHome() ? f.ori() : f.des();
			JsonObject pc = data.getAsJsonObject("parkCharges").getAsJsonObject(airport);
			if (pc == null) return err("暂无该机场停车信息");
			JsonArray best = null;
			for (JsonElement l : pc.getAsJsonArray("lots"))
				if (best == null || l.getAsJsonArray().get(3).getAsInt() > best.get(3).getAsInt()) best = l.getAsJsonArray();
			JsonObject park = parks(airport, param(q, "terminal"));
			JsonArray areas = park == null ? new JsonArray() : park.getAsJsonArray("floors").get(0).getAsJsonArray().get(1).getAsJsonArray();
			LocalDateTime at = f.fromHome() ? f.effDep.minusMinutes(150) : f.effArr.minusMinutes(20);
			return map("flightTitle", f.no() + " " + f.row().get("oriCity") + "-" + f.row().get("desCity") + " " + f.date.format(Flights.DAY),
					"advisePark", best.get(0).getAsString() + "（" + best.get(1).getAsString() + "）",
					"adviseArea", areas.size() > 0 ? areas.get(0).getAsString() : "",
					"adviseInfo", "当前剩余小车位" + best.get(3).getAsInt() + "个，建议" + at.format(DateTimeFormatter.ofPattern("HH:mm")) + "前到达停车场");
		}
		// users
		case "logintoregist/deviceToken": {
			return map("deviceToken", UUID.randomUUID().toString().replace("-", ""));
		}
		case "logintoregist/login": {
			Map<String, String> u = users.get(param(q, "phoneNo"));
			if (u == null) return err("该手机号尚未注册");
			if (!u.get("password").equalsIgnoreCase(param(q, "password"))) return err("密码错误");
			return map("sessionId", session(u));
		}
		case "logintoregist/regist": {
			if (!param(q, "phoneNo").matches("\\d{11}")) return err("手机号格式不正确");
			if (param(q, "password").isEmpty()) return err("密码不能为空");
			if (users.containsKey(param(q, "phoneNo"))) return err("该手机号已注册");
			Map<String, String> u = new HashMap<String, String>();
			for (String k : new String[] {"phoneNo", "password", "userName", "idCard", "safeQuestion", "safeAnswer"}) u.put(k, param(q, k));
			users.put(u.get("phoneNo"), u);
			return map("sessionId", session(u));
		}
		case "logintoregist/querySafeQuestion": {
			Map<String, String> u = users.get(param(q, "phoneNo"));
			if (u == null) return err("该手机号尚未注册");
			return u.get("safeQuestion").isEmpty() ? err("该用户未设置密保问题") : map("safeQuestion", u.get("safeQuestion"));
		}
		case "logintoregist/resetPassword": {
			Map<String, String> u = users.get(param(q, "phoneNo"));
			if (u == null) return err("该手机号尚未注册");
			if (u.get("safeAnswer").isEmpty() || !u.get("safeAnswer").equals(param(q, "safeAnswer").trim())) return err("密保答案错误");
			if (param(q, "newPassword").isEmpty()) return err("新密码不能为空");
			u.put("password", param(q, "newPassword"));
			return map("sessionId", session(u));
		}
		case "logintoregist/userDiscounts": {
			if (user == null) return err("请先登录");
			List<Object> rows = new ArrayList<Object>();
			for (JsonElement c : data.getAsJsonArray("coupons"))
				if (c.getAsJsonObject().has("member")) rows.add(coupon(c.getAsJsonObject()));
			return page(rows, q, "discountList");
		}
		case "personalCenter/queryUserInfo":
		case "personalCenter/updateUserInfo":
		case "personalCenter/updatePassword": {
			if (user == null || !user.equals(param(q, "phoneNo"))) return err("请先登录");
			Map<String, String> u = users.get(user);
			if (op.equals("queryUserInfo")) {
				Map<String, String> m = new HashMap<String, String>(u);
				m.remove("password");
				return m;
			}
			if (op.equals("updatePassword")) {
				if (!u.get("password").equalsIgnoreCase(param(q, "password"))) return err("原密码错误");
				if (param(q, "newPassword").isEmpty()) return err("新密码不能为空");
				u.put("password", param(q, "newPassword"));
				return map();
			}
			if (!param(q, "safeQuestion").isEmpty() && param(q, "safeAnswer").isEmpty()) return err("请填写安全问题答案");
			for (String k : new String[] {"userName", "idCard", "safeQuestion", "safeAnswer"}) u.put(k, param(q, k));
			return map();
		}
		case "personalCenter/checkUpdate": {
			JsonObject v = data.getAsJsonObject("version").getAsJsonObject(param(q, "clientOs").toLowerCase());
			if (v == null) return err("暂不支持该客户端");
			// an update is forced on clients older than minVersion
			v = v.deepCopy();
			v.addProperty("forceUpdate", version(param(q, "versionName")) < version(v.remove("minVersion").getAsString()) ? "YES" : "NO");
			return v;
		}
		case "vip/register": {
			if (param(q, "account").trim().isEmpty() || param(q, "password").isEmpty() || param(q, "userName").trim().isEmpty()) return err("资料填写不完整");
			if (!param(q, "phoneNo").matches("\\d{11}")) return err("手机号格式不正确");
			if (vips.containsKey(param(q, "account"))) return err("该账号已预约贵宾服务");
			Map<String, String> v = new HashMap<String, String>();
			for (String k : new String[] {"account", "password", "userName", "phoneNo", "bank", "creditcardRank"}) v.put(k, param(q, k));
			vips.put(v.get("account"), v);
			return map("sessionId", UUID.randomUUID().toString().replace("-", ""));
		}
		case "personalCenter/statisMessages": {
			return param(q, "messages").trim().isEmpty() ? err("请填写反馈内容") : map();
		}
		// home, news, weather
		case "welcome/getWelcomePicture": {
			JsonObject s = data.getAsJsonObject("splash");
			String size = s.has(param(q, "size")) && param(q, "size").startsWith("size") ? param(q, "size") : "size3";
			return map("createTime", s.get("createTime").getAsString(), "phoneType", param(q, "phoneType"), "size", size, "picture", s.get(size).getAsString());
		}
		case "welcome/getWelcomeIndexPicture":
			return data.getAsJsonObject("homePicture");
		case "airportTips/queryAirportTips":
			return map("airportTipsList", list("tips", null, "title", "url"));
		case "airService/queryHtml5Url": {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("html5").entrySet()) m.put(e.getKey(), "~/html5/" + e.getValue().getAsString() + ".html");
			return m;
		}
		case "flightDynamic/queryDynamic": {
			JsonArray w = data.getAsJsonObject("weather").getAsJsonArray(airport);
			if (w == null) return err("暂无该机场动态");
			int delayed = 0;
			for (Flight f : flights.on(LocalDate.now())) if ((airport.equals(f.ori()) || airport.equals(f.des())) && "DLY".equals(f.status())) delayed++;
			JsonObject dyn = data.getAsJsonObject("dynamic").getAsJsonObject(airport);
			return map("temperature", w.get(0).getAsString(), "wind", w.get(4).getAsString(), "condition", w.get(3).getAsString(),
					"weatherUrl", flights.weatherIcon(w.get(3).getAsString()), "delayFlightCount", String.valueOf(delayed),
					"security", dyn == null ? "" : Flights.s(dyn, "security"), "taxiInfo", dyn == null ? "" : Flights.s(dyn, "taxiInfo"),
					"time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		}
		case "flightDynamic/queryAirportActivity": {
			List<JsonObject> acts = new ArrayList<JsonObject>();
			for (JsonElement e : data.getAsJsonArray("activities")) {
				JsonObject a = e.getAsJsonObject();
				if ((param(q, "infoType").isEmpty() || param(q, "infoType").equals(Flights.s(a, "type"))) && (param(q, "airport").isEmpty() || param(q, "airport").equals(Flights.s(a, "airport")))) acts.add(a);
			}
			acts.sort((a, b) -> b.get("day").getAsInt() - a.get("day").getAsInt());
			List<Object> rows = new ArrayList<Object>();
			for (JsonObject a : acts)
				rows.add(map("title", Flights.s(a, "title"), "desc", Flights.s(a, "desc"), "icon", Flights.s(a, "icon"),
						"time", LocalDate.now().plusDays(a.get("day").getAsInt()).format(Flights.DAY)));
			return map("airport", param(q, "airport"), "activityList", rows);
		}
		case "weather/": {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String side : new String[] {"ori", "des"}) {
				String code = param(q, side + "Airport");
				JsonArray w = data.getAsJsonObject("weather").getAsJsonArray(code);
				if (w == null) continue;
				JsonArray kind = data.getAsJsonObject("weatherKinds").getAsJsonArray(w.get(3).getAsString());
				m.putAll(map(side + "Airport", code, side + "AirportName", Flights.s(flights.airport(code), "name"),
						side + "CityName", Flights.s(flights.airport(code), "city"), side + "CurrentTemp", w.get(0).getAsString(),
						side + "LowTemp", w.get(1).getAsString(), side + "HighTemp", w.get(2).getAsString(), side + "Weather", w.get(3).getAsString(),
						side + "WeatherCode", kind == null ? "" : kind.get(0).getAsString(), side + "Wind", w.get(4).getAsString(),
						side + "Icon", flights.weatherIcon(w.get(3).getAsString())));
			}
			if (m.isEmpty()) return err("暂无该机场天气");
			m.put("nowDate", LocalDate.now().format(Flights.DAY));
			return m;
		}
		case "videoImage/queryVideoImages": {
			if (user == null) return err("请先登录");
			String type = param(q, "type");
			int n = flights.cameras(airport, type);
			if (n == 0) return err("该位置暂无监控画面");
			List<Object> imgs = new ArrayList<Object>();
			for (int i = 1; i <= n; i++)
				imgs.add(map("imageUrl", String.format("~/img/320x240/%06x/cam_%s_%s_%d.png", (type + param(q, "value") + i).hashCode() & 0x7f7f7f, type, param(q, "terminal"), i)));
			String t = param(q, "terminal");
			return map("title", Flights.s(flights.airport(airport), "name") + " " + (t.length() == 1 ? t + "楼" : t) + " "
					+ Flights.s(data.getAsJsonObject("camNames"), type) + param(q, "value") + " 实时画面", "imageList", imgs);
		}
		// airport services
		case "airService/companyPhones": {
			List<Object> rows = new ArrayList<Object>();
			for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("companies").entrySet()) {
				JsonArray a = c.getValue().getAsJsonArray();
				if (param(q, "companyType").isEmpty() || param(q, "companyType").equals(a.get(2).getAsString()))
					rows.add(map("companyName", a.get(0).getAsString(), "tel", a.get(1).getAsString()));
			}
			return map("list", rows);
		}
		case "airService/commonPhones":
			return map("list", list("phones", airport, "address", "tel"));
		case "airService/airportCommonSense":
			return map("list", services("services", airport));
		case "airService/airTrans":
			return map("list", services("traffic", airport));
		case "airService/checkNote":
			return map("list", list("securityNotes", null, "title", "contentURL"));
		case "airService/showFlow": {
			boolean transit = "TRANSIT".equals(param(q, "flightType"));
			Flight from = flights.byNo(param(q, "flightFromNo"), LocalDate.now());
			Flight to = transit ? flights.byNo(param(q, "flightTransNo"), LocalDate.now()) : null;
			if (from == null) return err("未找到航班" + param(q, "flightFromNo"));
			if (transit && to == null) return err("未找到航班" + param(q, "flightTransNo"));
			String kind = transit ? "transit" : from.fromHome() ? "out" : "in";
			return map("returnUrl", "~/img/640x960/" + (transit ? "2f855a" : from.intl() ? "805ad5" : "2b6cb0") + "/flow_" + kind + "_"
					+ (from.intl() ? "I" : "D") + (to == null ? "" : "_" + (to.intl() ? "I" : "D")) + ".png");
		}
		case "airService/queryTaxiService": {
			JsonObject t = data.getAsJsonObject("taxi").getAsJsonObject(airport);
			if (t == null) return err("暂无该机场出租车信息");
			return map("address", Flights.s(t, "address"), "notice", Flights.s(t, "notice"),
					"taxiCostsList", rows(t.getAsJsonArray("costs"), "refDistance", "refAmount", "refAmountNight", "startEnd"),
					"taxiFeescaleList", rows(t.getAsJsonArray("scale"), "distance", "day", "night"),
					"taxiTelList", rows(t.getAsJsonArray("tels"), "taxiCompany", "tel"));
		}
		case "wifiDeviceFinding/getLocalWifiInfo":
			return map("wifiDeviceList", list("wifi", null, "airportName", "ssid", "connectionUrl", "terminal"));
		// parking
		case "parkHelp/parkCondition": {
			JsonObject p = parks(airport, param(q, "terminal"));
			if (p == null) return err("暂无该航站楼停车信息");
			List<Object> floors = new ArrayList<Object>();
			for (JsonElement f : p.getAsJsonArray("floors")) {
				List<Object> areas = new ArrayList<Object>();
				for (JsonElement a : f.getAsJsonArray().get(1).getAsJsonArray()) areas.add(map("area", a.getAsString()));
				floors.add(map("floor", f.getAsJsonArray().get(0).getAsString(), "areaList", areas));
			}
			return map("warmTips", Flights.s(p, "tips"), "floorList", floors);
		}
		case "parkHelp/parkCharge": {
			JsonObject pc = data.getAsJsonObject("parkCharges").getAsJsonObject(airport);
			if (pc == null) return err("暂无该机场停车信息");
			List<Object> caps = new ArrayList<Object>();
			for (JsonElement l : pc.getAsJsonArray("lots")) {
				JsonArray a = l.getAsJsonArray();
				// a terminal asked for gives the lots at that terminal
				if (!param(q, "terminal").isEmpty() && !param(q, "terminal").equals(a.get(6).getAsString())) continue;
				caps.add(map("parkName", a.get(0).getAsString(), "locationDesc", a.get(1).getAsString(), "smallCar", a.get(2).getAsString(),
						"smallCarCapacity", a.get(3).getAsString(), "bigCar", a.get(4).getAsString(), "bigCarCapacity", a.get(5).getAsString()));
			}
			return map("chargeList", rows(pc.getAsJsonArray("charges"), "timeRange", "smallCharge", "bigCharge"), "capacityList", caps,
					"locationDesc", Flights.s(pc, "locationDesc"), "chargeStandardAndNotice", Flights.s(pc, "notice"));
		}
		// shops
		case "business/queryShopList": {
			List<Object> rows = new ArrayList<Object>();
			if (airport.equals(flights.home)) for (JsonElement e : data.getAsJsonArray("shops")) {
				JsonObject s = e.getAsJsonObject();
				if (Flights.s(s, "name").contains(param(q, "shopName")) && match(q, "terminal", s, "t") && match(q, "directionFloor", s, "floor")
						&& match(q, "type", s, "type") && match(q, "subtype", s, "sub")) rows.add(shop(s));
			}
			return page(rows, q, "shopInfoList");
		}
		case "business/queryShopTypeList": {
			List<Object> rows = new ArrayList<Object>();
			for (JsonElement e : data.getAsJsonArray("shopTypes")) {
				JsonArray t = e.getAsJsonArray();
				rows.add(map("shopTypeKey", t.get(0).getAsString(), "shopTypeName", t.get(1).getAsString(),
						"shopSubTypeList", rows(t.get(2).getAsJsonArray(), "shopSubTypeKey", "shopSubTypeName")));
			}
			return map("shopTypeList", rows);
		}
		case "business/queryGoodsList": {
			JsonObject shop = shopById(param(q, "shopID"));
			if (shop == null) return err("未找到该商户");
			List<Object> rows = new ArrayList<Object>();
			for (JsonElement e : data.getAsJsonArray("goods")) {
				JsonArray g = e.getAsJsonArray();
				if (g.get(0).getAsString().equals(Flights.s(shop, "id")))
					rows.add(map("goodsName", g.get(1).getAsString(), "price", g.get(2).getAsString(), "creditCard", g.get(3).getAsString(),
							"type", g.get(4).getAsString(), "goodsDetail", g.get(5).getAsString(),
							"qrCode", "~/img/160x160/000000/qr_" + Flights.s(shop, "id") + "_" + rows.size() + ".png",
							"picture", "~/img/200x200/" + Flights.s(shop, "pic") + "/goods_" + Flights.s(shop, "id") + "_" + rows.size() + ".png"));
			}
			return map("goodsInfoList", rows);
		}
		default:
			return null;
		}
	}

	/** The steps of a followed flight's journey, as FlightMyFocusDetailActivity lays them out. */
	private List<Object> steps(Flight f) {
		String st = f.status();
		boolean open = "PLA FOR DLY".contains(st);
		DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
		List<Object> l = new ArrayList<Object>();
		String city = (String) f.row().get(f.fromHome() ? "oriCity" : "desCity");
		JsonArray w = data.getAsJsonObject("weather").getAsJsonArray(f.fromHome() ? f.ori() : f.des());
		String weather = w == null ? "" : city + " " + w.get(3).getAsString() + " " + w.get(0).getAsString() + "℃";
		StringBuilder traffic = new StringBuilder();
		for (Map<String, Object> t : services("traffic", flights.home)) traffic.append(traffic.length() > 0 ? "、" : "").append(t.get("title"));
		if (f.fromHome()) {
			l.add(step("1", "出行准备", "计划起飞 " + f.dep.format(hhmm) + "，建议提前2小时到达机场", weather, "机场天气",
					step("", "交通方式", traffic.toString(), "", "交通指南"), step("", "停车", "可查看停车场车位与停车建议", "", "车库建议")));
			l.add(camera(step("2", "值机", Flights.s(f.r, "ci").isEmpty() ? "" : "值机柜台：" + Flights.s(f.r, "ci"),
					"开始办理：" + f.effDep.minusHours(f.intl() ? 3 : 2).format(hhmm), "值机方式"), f, "ZJK", open));
			if (f.intl()) l.add(step("3", "联检", "", "", "", step("", "检验检疫", "请如实填写健康申明卡", "", ""),
					step("", "海关", "携带应税物品请走申报通道", "", ""), step("", "边防", "请持护照和登机牌办理边防检查", "", "")));
			JsonObject dyn = data.getAsJsonObject("dynamic").getAsJsonObject(f.ori());
			l.add(camera(step(String.valueOf(l.size() + 1), "安检", dyn == null ? "" : Flights.s(dyn, "security"), "", "安检须知"), f, "AJK", open));
			l.add(camera(step(String.valueOf(l.size() + 1), "登机", Flights.s(f.r, "g").isEmpty() ? "" : "登机口：" + Flights.s(f.r, "g"),
					"开始登机：" + f.effDep.minusMinutes(40).format(hhmm), ""), f, "DJK", open));
		} else {
			l.add(step("1", "到达", "计划到达 " + f.arr.format(hhmm), weather, "机场天气"));
			l.add(step("2", "行李提取", Flights.s(f.r, "bt").isEmpty() ? "" : "行李转盘：" + Flights.s(f.r, "bt"), "", ""));
			l.add(step("3", "机场交通", traffic.toString(), "", "交通指南"));
			l.add(step("4", "停车", "可查看停车场车位与停车建议", "", "车库建议"));
		}
		if ("DLY".equals(st) || "CNL".equals(st))
			l.add(step(String.valueOf(l.size() + 1), "DLY".equals(st) ? "航班延误" : "航班取消",
					"DLY".equals(st) ? "预计起飞 " + f.effDep.format(hhmm) : "航班已取消", "", "指南：查看备选航班"));
		return l;
	}

	private static Map<String, Object> step(String index, String title, String desc, String desc2, String label, Object... sons) {
		Map<String, Object> m = map("index", index, "title", title, "desc", desc, "desc2", desc2, "label", label, "showCamera", false, "hasCamera", false);
		if (sons.length > 0) m.put("sonMyFocusFltDetails", sons);
		return m;
	}

	private Map<String, Object> camera(Map<String, Object> step, Flight f, String type, boolean open) {
		boolean has = f.fromHome() && flights.cameras(f.ori(), type) > 0;
		step.put("hasCamera", has);
		step.put("showCamera", has && open);
		return step;
	}

	/** The check-points of a departure from the home airport, in FlightGuideActivity's order. */
	private List<Object> spots(Flight f, boolean poi) {
		List<Object> l = new ArrayList<Object>();
		String[] kinds = f.intl() ? new String[] {"checkin", "quarantine", "customs", "border", "security", "gate"} : new String[] {"checkin", "security", "gate"};
		String t = Flights.s(f.r, "ot"), ci = Flights.s(f.r, "ci"), g = Flights.s(f.r, "g");
		for (String k : kinds) {
			JsonArray s = data.getAsJsonObject("guideSpots").getAsJsonArray(k);
			float x = s.get(1).getAsFloat() + ("A".equals(t) ? -100 : 0), y = s.get(2).getAsFloat();
			String name = s.get(0).getAsString();
			if (k.equals("checkin") && !ci.isEmpty()) {
				x += (ci.charAt(0) - 'A') * 12;
				name += " " + ci;
			} else if (k.equals("gate") && !g.isEmpty()) {
				x += Integer.parseInt(g.replaceAll("\\D", "")) * 4;
				name += " " + g;
			}
			String building = flights.home + "-" + t;
			l.add(poi ? map("nameChinese", name, "xCoord", String.valueOf(x), "yCoord", String.valueOf(y), "idBuild", building, "floor", s.get(3).getAsString())
					: map("idBuilding", building, "floor", s.get(3).getAsString(), "xcoord", x, "ycoord", y, "nameChinese", name, "flightType", f.intl() ? "I" : "D"));
		}
		return l;
	}

	private JsonObject parks(String airport, String terminal) {
		JsonObject p = data.getAsJsonObject("parks");
		return p.has(airport + "_" + terminal) ? p.getAsJsonObject(airport + "_" + terminal) : p.getAsJsonObject(airport);
	}

	private List<Map<String, Object>> services(String kind, String airport) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		JsonArray a = data.getAsJsonObject(kind).getAsJsonArray(airport);
		if (a != null) for (JsonElement e : a) {
			JsonArray s = e.getAsJsonArray();
			l.add(map("serviceCode", s.get(0).getAsString(), "title", s.get(1).getAsString(),
					"pictureUrl", "~/img/96x96/" + s.get(3).getAsString() + "/" + s.get(0).getAsString() + ".png",
					"contentURL", s.get(2).getAsString().isEmpty() ? "" : "~/html5/" + s.get(2).getAsString() + ".html"));
		}
		return l;
	}

	/** Rows of a data list of string arrays (by airport when given); a "url"/"contentURL" value names a page. */
	private List<Map<String, Object>> list(String kind, String airport, String... keys) {
		JsonElement a = data.get(kind);
		if (airport != null) a = a.getAsJsonObject().get(airport);
		if (a == null) return new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> l = rows(a.getAsJsonArray(), keys);
		for (Map<String, Object> m : l) for (String k : new String[] {"url", "contentURL"}) {
			if (m.containsKey(k)) m.put(k, "~/html5/" + m.get(k) + ".html");
		}
		return l;
	}

	private static List<Map<String, Object>> rows(JsonArray a, String... keys) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (JsonElement e : a) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (int i = 0; i < keys.length; i++) m.put(keys[i], e.getAsJsonArray().get(i).getAsString());
			l.add(m);
		}
		return l;
	}

	private Map<String, Object> shop(JsonObject s) {
		List<Object> coupons = new ArrayList<Object>();
		boolean fresh = false;
		for (JsonElement e : data.getAsJsonArray("coupons"))
			if (Flights.s(s, "id").equals(Flights.s(e.getAsJsonObject(), "shop"))) {
				coupons.add(coupon(e.getAsJsonObject()));
				fresh |= e.getAsJsonObject().has("new");
			}
		String type = "";
		for (JsonElement e : data.getAsJsonArray("shopTypes"))
			if (e.getAsJsonArray().get(0).getAsString().equals(Flights.s(s, "type"))) {
				type = e.getAsJsonArray().get(1).getAsString();
				for (JsonElement sub : e.getAsJsonArray().get(2).getAsJsonArray())
					if (sub.getAsJsonArray().get(0).getAsString().equals(Flights.s(s, "sub"))) type = sub.getAsJsonArray().get(1).getAsString();
			}
		return map("shopID", Flights.s(s, "id"), "shopName", Flights.s(s, "name"), "businessType", type, "location", Flights.s(s, "loc"),
				"address", Flights.s(s, "t") + "楼" + Flights.s(s, "floor"), "tel", Flights.s(s, "tel"), "creditCard", Flights.s(s, "card"),
				"airport", flights.home, "terminal", Flights.s(s, "t"), "mainTrade", Flights.s(s, "trade"), "saleTime", Flights.s(s, "time"),
				"availableCurrency", Flights.s(s, "cur"), "picture", "~/img/200x200/" + Flights.s(s, "pic") + "/" + Flights.s(s, "id") + ".png",
				"hasNewDiscount", String.valueOf(fresh), "discountList", coupons);
	}

	private Map<String, Object> coupon(JsonObject c) {
		JsonObject shop = shopById(Flights.s(c, "shop"));
		return map("ticketName", Flights.s(c, "name"), "discountDes", Flights.s(c, "des"),
				"pictureUrl", "~/img/120x120/" + (shop == null ? "718096" : Flights.s(shop, "pic")) + "/coupon_" + Flights.s(c, "shop") + ".png");
	}

	/** The HTML5 shop pages from the shops data: the list, one shop (shopID) and its goods. */
	private String[] shopPage(String name, Map<String, String> q) {
		StringBuilder b = new StringBuilder();
		if (name.equals("shop_list")) {
			for (JsonElement e : data.getAsJsonArray("shops")) {
				JsonObject s = e.getAsJsonObject();
				b.append("<a href=\"shop.html?shopID=").append(Flights.s(s, "id")).append("\">").append(Flights.s(s, "name")).append("</a> ")
						.append(Flights.s(s, "loc")).append("<br>");
			}
			return new String[] {"机场商业", b.toString()};
		}
		JsonObject s = shopById(param(q, "shopID"));
		if (s == null) return null;
		if (name.equals("shop")) {
			b.append(Flights.s(s, "trade")).append("<br>").append(Flights.s(s, "loc")).append(" ").append(Flights.s(s, "time")).append("<br>");
			for (String tel : Flights.s(s, "tel").split(" ")) b.append("<a href=\"tel:").append(tel).append("\">").append(tel).append("</a><br>");
			return new String[] {Flights.s(s, "name"), b.append("<a href=\"goods.html?shopID=").append(Flights.s(s, "id")).append("\">商品</a>").toString()};
		}
		if (!name.equals("goods")) return null;
		for (JsonElement e : data.getAsJsonArray("goods")) {
			JsonArray g = e.getAsJsonArray();
			if (g.get(0).getAsString().equals(Flights.s(s, "id"))) b.append(g.get(1).getAsString()).append(" ").append(g.get(2).getAsString()).append("元<br>");
		}
		return new String[] {Flights.s(s, "name") + "商品", b.toString()};
	}

	private JsonObject shopById(String id) {
		for (JsonElement e : data.getAsJsonArray("shops")) if (Flights.s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	private static boolean match(Map<String, String> q, String key, JsonObject o, String field) {
		return param(q, key).isEmpty() || param(q, key).equals(Flights.s(o, field));
	}

	/** The page startIndex (from 1) asks for, with the paging fields of the DTOs. */
	private Map<String, Object> page(List<?> rows, Map<String, String> q, String key) {
		int size = data.get("pageSize").getAsInt(), p;
		try {
			p = Math.max(1, Integer.parseInt(param(q, "startIndex")));
		} catch (NumberFormatException e) {
			p = 1;
		}
		int total = rows.size();
		return map("startIndex", p, "pageSize", size, "totalCount", total, "pageCount", (total + size - 1) / size,
				key, rows.subList(Math.min((p - 1) * size, total), Math.min(p * size, total)));
	}

	private String session(Map<String, String> u) {
		String s = UUID.randomUUID().toString().replace("-", "");
		sessions.put(s, u.get("phoneNo"));
		return s;
	}

	/** The logged-in user: a session this server gave out, for the userId the request names. */
	private String user(Map<String, String> q) {
		String u = sessions.get(param(q, "sessionId"));
		return u != null && u.equals(param(q, "userId")) ? u : null;
	}

	private boolean focused(String user, Flight f) {
		return user != null && focus.containsKey(user) && focus.get(user).contains(f.id());
	}

	/** "V1.2.3" as a number that orders versions; 0 when the name has no such part. */
	private static long version(String name) {
		Matcher m = Pattern.compile("V(\\d+)\\.(\\d+)\\.(\\d+)").matcher(name);
		return m.find() ? Long.parseLong(m.group(1)) * 1000000 + Long.parseLong(m.group(2)) * 1000 + Long.parseLong(m.group(3)) : 0;
	}

	private static String param(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null ? "" : v;
	}

	private static Map<String, Object> err(String msg) {
		return map("error", msg);
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(Object... kv) {
		Map<String, V> m = new LinkedHashMap<String, V>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
		return m;
	}
}
