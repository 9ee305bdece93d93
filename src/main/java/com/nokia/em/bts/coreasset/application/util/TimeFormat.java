package com.nokia.em.bts.coreasset.application.util;

import com.nokia.widgets.text.DateFormatFactory;

import java.util.Date;

/**
 * Formats the times of the reports.
 */
public final class TimeFormat {

	private TimeFormat() {
	}

	public static String formatDate(Date date) {
		return DateFormatFactory.createDateFormat().format(date);
	}

	/** A duration as hours, minutes and seconds: 1:02:03. */
	public static String formatDuration(long millis) {
		long seconds = millis / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
