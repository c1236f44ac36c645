package com.g3cloud.util;

import java.util.Calendar;

import com.g3cloud.common.UserInfo;

/**
 * Stand-in for the host platform's TimeUtil: the formula helpers take their calendar from it.
 */
public class TimeUtil {

	/**
	 * The host would use the user's own time zone; this stand-in has none and uses the JVM's.
	 */
	public static Calendar getCalendar(UserInfo userInfo) {
		return Calendar.getInstance();
	}
}
