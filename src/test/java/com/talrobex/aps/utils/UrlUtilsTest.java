/*
 * Checks UrlUtils.build, which appends query parameters to a base address.
 */
package com.talrobex.aps.utils;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UrlUtilsTest {
	/** The feedback page's address: each value URL-encoded (null as empty), joined by "&" after a "?". */
	@Test
	public void build() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("userId", "13800000000");
		params.put("name", "张 三&李");
		params.put("note", null);
		// Form encoding turns the space into +, & into %26, and each Chinese character into its
		// three UTF-8 bytes. LinkedHashMap keeps the parameter order.
		assertEquals("http://h/a.html?userId=13800000000&name=%E5%BC%A0+%E4%B8%89%26%E6%9D%8E&note=",
				UrlUtils.build("http://h/a.html", params));
		// An empty map still ends in ?.
		assertEquals("http://h/a.html?", UrlUtils.build("http://h/a.html", Collections.<String, Object>emptyMap()));
	}
}
