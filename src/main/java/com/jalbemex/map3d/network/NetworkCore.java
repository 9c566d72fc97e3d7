/*
 * Callers set a URL and parameters, then call getResult. It sends the request, records the outcome
 * in status and returns the body or null, and getStatus reads that outcome afterwards. Parameters
 * pile up across addParams calls and are never cleared, so a reused instance sends the earlier
 * ones again.
 */
package com.jalbemex.map3d.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 同步HTTP请求：有参数时以表单POST发送(UTF-8)，否则GET。getResult阻塞，须在后台线程调用。
 */
public class NetworkCore {
	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	private String url;
	private final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	private String status;

	public void setContext(Context context) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void addParams(ArrayList<BasicNameValuePair> params) {
		this.params.addAll(params);
	}

	/**
	 * 执行请求，返回响应正文；非200或出错时返回null，原因见getStatus
	 */
	public String getResult() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Enabling output makes HttpURLConnection send POST instead of GET.
			if (!params.isEmpty()) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = connection.getOutputStream();
				os.write(encodeParams().getBytes("UTF-8"));
				os.close();
			}
			// Sends the request and blocks until the status line arrives.
			int code = connection.getResponseCode();
			status = String.valueOf(code);
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			is.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// status then holds the exception's text instead of a code.
			status = e.toString();
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including early returns and exceptions.
				connection.disconnect();
			}
		}
	}

	/**
	 * 最近一次请求的HTTP状态码，出错时为异常信息
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Joins the pairs with & and URL-encodes both sides. A null value becomes empty: name "a b"
	 * with a null value gives "a+b=".
	 */
	private String encodeParams() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
