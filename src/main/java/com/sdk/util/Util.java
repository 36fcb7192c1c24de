/*
 * Computes the MD5 of a string's default-charset bytes as lowercase hex, which is 32 characters.
 * Null or empty input returns "".
 */
package com.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	public static String getMd5(String str) {
		String md5Str = "";
		if (str != null && !str.isEmpty()) {
			try {
				MessageDigest mdInstance = MessageDigest.getInstance("MD5");
				byte[] mdArray = mdInstance.digest(str.getBytes());
				StringBuilder hexString = new StringBuilder(40);
				for (byte b : mdArray) {
					// The mask turns the signed byte into 0 to 255, for example -1 becomes 255 and
					// is written as "ff".
					int v = b & 0xff;
					// Values below 16 give a single hex digit, so a zero is prepended, for example
					// 10 becomes "0a" and keeps each byte at two characters.
					if (v >> 4 == 0) {
						hexString.append("0");
						hexString.append(Integer.toHexString(v));
					} else {
						hexString.append(Integer.toHexString(v));
					}

				}
				md5Str = hexString.toString();
			} catch (NoSuchAlgorithmException e) {
			}

		}
		return md5Str;
	}

	public static String getMd5(String str, int length) {
		String md5Str = "";
		if (str != null && !str.isEmpty()) {
			try {
				MessageDigest mdInstance = MessageDigest.getInstance("MD5");
				byte[] mdArray = mdInstance.digest(str.getBytes());
				StringBuilder hexString = new StringBuilder(40);
				for (byte b : mdArray) {
					int v = b & 0xff;
					if (v >> 4 == 0) {
						hexString.append("0");
						hexString.append(Integer.toHexString(v));
					} else {
						hexString.append(Integer.toHexString(v));
					}

				}
				// length must lie between 0 and 32, otherwise substring throws. For example, 16
				// keeps the first 16 hex characters.
				md5Str = hexString.toString().substring(0, length);
			} catch (NoSuchAlgorithmException e) {
			}

		}
		return md5Str;
	}
}
