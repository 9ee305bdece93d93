package com.nokia.em.bts.coreasset.application.sfp;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Formats the numbers of the SFP report.
 */
public class SfpContext {

	/**
	 * @param value a value of the SFP data
	 * @param format a String.format pattern for a number
	 * @return the value in the pattern if it is a number, as it is if not, "" for none
	 */
	public String format(String value, String format) {
		if (value == null) {
			return "";
		}
		try {
			return String.format(Locale.ROOT, format, new BigDecimal(value.trim()));
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
