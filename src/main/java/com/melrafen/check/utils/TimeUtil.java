/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package com.melrafen.check.utils;

public class TimeUtil {

	public static long getcurrentTimeMillis() {
		return System.currentTimeMillis();
	}
}
