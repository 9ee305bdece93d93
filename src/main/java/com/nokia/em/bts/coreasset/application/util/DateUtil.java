package com.nokia.em.bts.coreasset.application.util;

import java.util.TimeZone;

/**
 * Time settings of the tool.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/** @return the time zone the tool shows times in: the local one */
	public static TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}
}
