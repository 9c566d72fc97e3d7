// Stand-in for the airport platform's flight data: daily schedules from platform-data.json, turned
// into dated flights around today with states computed from the clock.
package stubs.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Flights {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter ID = DateTimeFormatter.ofPattern("yyyyMMdd");

	final JsonObject data;
	final String home;

	Flights(JsonObject data) {
		this.data = data;
		this.home = data.get("home").getAsString();
	}

	/** One schedule flown on one day. */
	class Flight {
		final JsonObject r;
		final int idx;
		final LocalDate date;
		final LocalDateTime dep, arr, effDep, effArr;
		final boolean cancelled;
		final int delay;

		Flight(int idx, LocalDate date) {
			this.idx = idx;
			this.date = date;
			r = data.getAsJsonArray("flights").get(idx).getAsJsonObject();
			dep = date.atTime(LocalTime.parse(s(r, "dep")));
			LocalDateTime a = date.atTime(LocalTime.parse(s(r, "arr")));
			arr = a.isBefore(dep) ? a.plusDays(1) : a;
			String off = String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), date));
			delay = r.has("dl") && r.getAsJsonObject("dl").has(off) ? r.getAsJsonObject("dl").get(off).getAsInt() : 0;
			cancelled = contains(arr(r, "cx"), off);
			effDep = dep.plusMinutes(delay);
			effArr = arr.plusMinutes(delay);
		}

		String id() { return date.format(ID) + String.format("%02d", idx); }
		String no() { return s(r, "no"); }
		String ori() { return s(r, "o"); }
		String des() { return s(r, "d"); }
		boolean intl() { return airport(ori()).has("intl") || airport(des()).has("intl"); }
		boolean fromHome() { return home.equals(ori()); }
		boolean toHome() { return home.equals(des()); }

		String status() {
			LocalDateTime now = LocalDateTime.now();
			if (cancelled) return "CNL";
			if (!now.isBefore(effArr)) return "ARR";
			if (!now.isBefore(effDep)) return "TAK";
			if (delay > 0) return "DLY";
			return now.isBefore(dep.minusHours(3)) ? "PLA" : "FOR";
		}

		boolean matches(String key) {
			if (no().toUpperCase().contains(key)) return true;
			for (JsonElement e : arr(r, "sh")) if (e.getAsString().toUpperCase().contains(key)) return true;
			return false;
		}

		/** The fields every flight row of the DTOs shares. */
		Map<String, Object> row() {
			String st = status();
			boolean off = "TAK".equals(st) || "ARR".equals(st);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("flightId", id());
			m.put("flightNo", no());
			m.put("company", company(no())[0]);
			m.put("flightDate", date.format(DAY));
			m.put("oriAirport", ori());
			m.put("desAirport", des());
			m.put("oriTerminal", s(r, "ot"));
			m.put("desTerminal", s(r, "dt"));
			m.put("oriCity", s(airport(ori()), "city"));
			m.put("desCity", s(airport(des()), "city"));
			m.put("oriCityTime", s(airport(ori()), "tz"));
			m.put("desCityTime", s(airport(des()), "tz"));
			m.put("planTakeoffTime", dep.format(TIME));
			m.put("planLandTime", arr.format(TIME));
			m.put("forecastTakeoffTime", "CNL".equals(st) || off ? "" : effDep.format(TIME));
			m.put("forecastLandTime", "CNL".equals(st) || "ARR".equals(st) ? "" : effArr.format(TIME));
			m.put("actualTakeoffTime", off ? effDep.format(TIME) : "");
			m.put("actualLandTime", "ARR".equals(st) ? effArr.format(TIME) : "");
			m.put("flightStatus", st);
			m.put("checkIn", fromHome() ? s(r, "ci") : "");
			m.put("boardGet", fromHome() ? s(r, "g") : "");
			m.put("luggageTray", toHome() ? s(r, "bt") : "");
			m.put("checkInOrLuggage", fromHome() && r.has("ci") ? "值机柜台:" + s(r, "ci")
					: toHome() && r.has("bt") ? "行李转盘:" + s(r, "bt") : "");
			m.put("companyTel", company(no())[1]);
			return m;
		}

		/** FlightDetailDto's fields (also the top level of FlightsByFlightNoDto). */
		Map<String, Object> detail(boolean hasFocus) {
			Map<String, Object> m = row();
			String st = status();
			m.put("airType", s(r, "ac"));
			m.put("flightType", intl() ? "I" : "D");
			weather(m, "ori", ori());
			weather(m, "des", des());
			m.put("weatherUpdateTime", LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).format(TIME));
			if (fromHome() && r.has("ci")) {
				m.put("checkInMsg", "值机柜台：" + s(r, "ci"));
				m.put("checkInBeginTime", effDep.minusHours(intl() ? 3 : 2).format(TIME));
				m.put("boardGetBeginTime", effDep.minusMinutes(40).format(TIME));
			}
			boolean open = "PLA".equals(st) || "FOR".equals(st) || "DLY".equals(st);
			m.put("ciHasCamera", fromHome() && r.has("ci") && cameras(ori(), "ZJK") > 0);
			m.put("ciShowCamera", open && (Boolean) m.get("ciHasCamera"));
			m.put("bgHasCamera", fromHome() && r.has("g") && cameras(ori(), "DJK") > 0);
			m.put("bgShowCamera", open && (Boolean) m.get("bgHasCamera"));
			int total = (int) Duration.between(dep, arr).toMinutes();
			m.put("totalFlyTime", total);
			m.put("hasFlyTime", "ARR".equals(st) ? total : "TAK".equals(st)
					? (int) Math.max(1, Math.min(total, Duration.between(effDep, LocalDateTime.now()).toMinutes())) : 0);
			m.put("oriAirportInfo", airportInfo(ori()));
			m.put("desAirportInfo", airportInfo(des()));
			m.put("hasFocus", hasFocus);
			if (arr(r, "sh").size() > 0) {
				m.put("mfdi", no());
				StringBuilder b = new StringBuilder();
				for (JsonElement e : arr(r, "sh")) b.append(b.length() > 0 ? "/" : "").append(e.getAsString());
				m.put("pairFlightNo", b.toString());
			}
			Flight p = r.has("pv") ? byNo(s(r, "pv"), date) : null;
			if (p != null) {
				String ps = p.status();
				m.put("lastFlightNo", p.no());
				m.put("lastFlightStatus", ps);
				m.put("lastFlightDate", p.date.format(DAY));
				m.put("lastFlightDesTime", p.effArr.format(TIME));
				m.put("lastFlightInfo", "前序航班" + p.no() + " " + s(airport(p.ori()), "city") + "-" + s(airport(p.des()), "city")
						+ ("ARR".equals(ps) ? " 已到达" : "CNL".equals(ps) ? " 已取消" : " 预计" + p.effArr.format(TIME).substring(11, 16) + "到达"));
			}
			return m;
		}
	}

	void weather(Map<String, Object> m, String side, String code) {
		JsonArray w = data.getAsJsonObject("weather").getAsJsonArray(code);
		if (w == null) return;
		m.put(side + "CityTemp", w.get(0).getAsString());
		m.put(side + "CityWind", w.get(4).getAsString());
		m.put(side + "CityCondition", w.get(3).getAsString());
		m.put(side + "WeatherUrl", weatherIcon(w.get(3).getAsString()));
	}

	String weatherIcon(String kind) {
		JsonArray k = data.getAsJsonObject("weatherKinds").getAsJsonArray(kind);
		return k == null ? "" : "~/img/64x64/" + k.get(1).getAsString() + "/w" + k.get(0).getAsString() + ".png";
	}

	Map<String, Object> airportInfo(String code) {
		JsonObject a = airport(code);
		if (!a.has("name")) return null;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("airportCode", code);
		m.put("airportName", s(a, "name"));
		m.put("officeWeb", s(a, "web"));
		m.put("servicePhone", s(a, "phone"));
		m.put("weibo", s(a, "weibo"));
		m.put("weiboPicUrl", s(a, "weibo").isEmpty() ? "" : "~/img/200x200/e53e3e/weibo_" + code + ".png");
		m.put("weixin", s(a, "weixin"));
		m.put("weixinPicUrl", s(a, "weixin").isEmpty() ? "" : "~/img/200x200/38a169/weixin_" + code + ".png");
		return m;
	}

	/** All flights on the days of the data's window around today, by departure. */
	List<Flight> all() {
		List<Flight> l = new ArrayList<Flight>();
		JsonArray days = data.getAsJsonArray("days");
		LocalDate today = LocalDate.now();
		for (int d = days.get(0).getAsInt(); d <= days.get(1).getAsInt(); d++)
			for (int i = 0; i < data.getAsJsonArray("flights").size(); i++) l.add(new Flight(i, today.plusDays(d)));
		l.sort(Comparator.comparing((Flight f) -> f.dep));
		return l;
	}

	List<Flight> on(LocalDate date) {
		List<Flight> l = new ArrayList<Flight>();
		for (Flight f : all()) if (f.date.equals(date)) l.add(f);
		return l;
	}

	Flight byId(String id) {
		for (Flight f : all()) if (f.id().equals(id)) return f;
		return null;
	}

	Flight byNo(String no, LocalDate date) {
		for (Flight f : on(date)) if (f.no().equalsIgnoreCase(no.trim())) return f;
		return null;
	}

	/** Reads "2024-06-01" (or any y-m-d with other separators or none); empty means today, bad gives null. */
	static LocalDate date(String s) {
		if (s.trim().isEmpty()) return LocalDate.now();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4})\\D?(\\d{1,2})\\D?(\\d{1,2})").matcher(s);
		try {
			return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	JsonObject airport(String code) {
		JsonObject a = data.getAsJsonObject("airports").getAsJsonObject(code == null ? "" : code);
		return a == null ? new JsonObject() : a;
	}

	String[] company(String no) {
		JsonArray c = data.getAsJsonObject("companies").getAsJsonArray(no.length() > 2 ? no.substring(0, 2) : no);
		return c == null ? new String[] {"", ""} : new String[] {c.get(0).getAsString(), c.get(1).getAsString()};
	}

	int cameras(String airport, String type) {
		JsonObject c = data.getAsJsonObject("cameras").getAsJsonObject(airport == null ? "" : airport);
		return c != null && c.has(type) ? c.get(type).getAsInt() : 0;
	}

	static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static JsonArray arr(JsonObject o, String k) {
		return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
	}

	static boolean contains(JsonArray a, String v) {
		for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
		return false;
	}
}
