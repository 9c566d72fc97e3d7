/*
 * Checks that MD5Utils gives lowercase hex digests, and that hex writes every byte as two unsigned
 * digits: -1 as ff, -128 as 80.
 */
package com.talrobex.aps.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilsTest {
	@Test
	public void md5IsLowercaseHexOfTheText() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.md5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.md5(""));
		assertEquals("00ff7f80", MD5Utils.hex(new byte[] { 0, -1, 127, -128 }));
	}
}
