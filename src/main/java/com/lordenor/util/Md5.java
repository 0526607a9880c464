/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex; both checked exceptions are
 * rethrown unchecked.
 */
package com.lordenor.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String Md5Encode(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 always gives three hex digits, and dropping the first keeps a
				// leading zero: 0x0a becomes "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
