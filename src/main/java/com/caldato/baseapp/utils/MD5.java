/*
 * Hashes a string to its MD5 hex digest using the platform MessageDigest.
 */
package com.caldato.baseapp.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * @return MD5 of the UTF-8 bytes of s as 32 lower-case hex digits
	 */
	public static String getMd5Hash(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// Signum 1 keeps the number non-negative, and %032x restores the leading zeros that
			// BigInteger drops, so the result is always 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", "getMd5Hash", e);
			return null;
		} catch (UnsupportedEncodingException e) {
			Log.e("MD5", "getMd5Hash", e);
			return null;
		}
	}
}
