/*
 * Produces the MD5 digest of a string's default-charset bytes as lowercase hex, returning null if
 * the platform has no MD5 provider.
 */
package com.talrobex.aps.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	
	public static String md5(String data) {
		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(data.getBytes());
			ret = hex(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String hex(byte[] bytes) {
		String ret = "";
		for (byte b : bytes) {
			// Masking gives 0 to 255, so byte -1 becomes "ff".
			ret += String.format("%02x", b & 0xff);
		}
		return ret;
	}
	
}
