// Stand-in for the airport Wi-Fi portal (a device on the airport's network, which can't be had). It
// answers WifiLoginDto's request GET /paw/wifiConnection/userInfo?user&pass&ip&mac&bssid: it lets a
// device (by MAC) online for the account that asks, and refuses an incomplete request or a device
// already online for another account. Answers are JSON: {} or {"error": "..."}.
package stubs.wifiportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WifiPortalServer {
	public static final int DEFAULT_PORT = 8688;
	private static HttpServer server;
	private static final Map<String, String> online = new HashMap<String, String>();

	public static synchronized void start(int port) {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/paw/wifiConnection/userInfo", WifiPortalServer::handle);
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("Wi-Fi portal stand-in not started on port " + port, e);
		}
	}

	private static void handle(HttpExchange x) {
		try {
			Map<String, String> q = new HashMap<String, String>();
			String raw = x.getRequestURI().getRawQuery();
			if (raw != null) for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			String user = q.getOrDefault("user", ""), mac = q.getOrDefault("mac", "").toLowerCase();
			String error = null;
			synchronized (online) {
				if (user.isEmpty() || q.getOrDefault("pass", "").isEmpty()) error = "请先登录账号";
				else if (mac.isEmpty()) error = "未连接机场WiFi";
				else if (online.containsKey(mac) && !online.get(mac).equals(user)) error = "该设备已由其他账号登录";
				else online.put(mac, user);
			}
			byte[] body = (error == null ? "{}" : "{\"error\":\"" + error + "\"}").getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			x.sendResponseHeaders(200, body.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}
}
