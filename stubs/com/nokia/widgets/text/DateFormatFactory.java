/*
 * Stand-in for the maker's widget library (outside code, not available here):
 * the date format that tables show dates in.
 */
package com.nokia.widgets.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateFormatFactory {

	public static DateFormat createDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
