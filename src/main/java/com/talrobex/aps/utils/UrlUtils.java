/*
 * Appends a query string built from a map to a URL, encoding keys and values with URLEncoder's
 * one-argument form and writing null values as empty; e.g. {q="a b"} gives url?q=a+b, and an empty
 * map leaves a bare trailing "?".
 */
package com.talrobex.aps.utils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {

	public static String build(String url, Map<String, ?> params) {
		String query = "";
		for (Iterator<?> it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, ?> kv = (Map.Entry<String, ?>) it.next();
			String key = kv.getKey();
			String value = kv.getValue() != null ? kv.getValue().toString() : "";
            query += URLEncoder.encode(key);
            query += "=";
            query += URLEncoder.encode(value);
            if (it.hasNext())
                query += "&";
		}
		return url + "?" + query;
	}

}
