package com.nokia.em.bts.coreasset.application.sfp;

import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;

/**
 * Keys and number formats of the measurement fields.
 */
public final class SfpUtil {
	private static final String TEMPERATURE_FORMAT = "%.1f";
	private static final String VALUE_FORMAT = "%.2f";

	private SfpUtil() {
	}

	/** @return the key of a kind of measurement field, its element name */
	public static String getKey(ElementKind element) {
		return element.name();
	}

	/** @return the number pattern of temperatures or of other measurements */
	public static String getFormat(boolean temperature) {
		return temperature ? TEMPERATURE_FORMAT : VALUE_FORMAT;
	}

	public static String formatValue(boolean temperature, String value) {
		return new SfpContext().format(value, getFormat(temperature));
	}
}
