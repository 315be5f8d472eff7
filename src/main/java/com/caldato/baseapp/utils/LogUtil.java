/*
 * The log method has an empty body, so calls output nothing.
 */
package com.caldato.baseapp.utils;

public class LogUtil {

	private LogUtil() {}

	public static void log(String text) {
	}
}
