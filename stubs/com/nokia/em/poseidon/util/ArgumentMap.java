/*
 * Stand-in for the maker's command-line argument map (outside code, not
 * available here): each option name maps to the values given after it.
 */
package com.nokia.em.poseidon.util;

import java.util.HashMap;
import java.util.List;

public class ArgumentMap extends HashMap<String, List<String>> {

	private static final long serialVersionUID = 1L;

	/** The first value of the option, or null when it is not given or has none. */
	public String getValue(String name) {
		List<String> values = get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public String getArgument(String name) {
		return getValue(name);
	}

	public boolean isSet(String name) {
		return containsKey(name);
	}

	public boolean hasArgument(String name) {
		return isSet(name);
	}
}
