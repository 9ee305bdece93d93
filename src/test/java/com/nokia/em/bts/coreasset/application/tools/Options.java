package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.poseidon.util.ArgumentMap;

import java.util.ArrayList;
import java.util.List;

/** Builds tool options as the start reads them: name, value, name, value... */
final class Options {

	private Options() {
	}

	static ArgumentMap of(String... namesAndValues) {
		ArgumentMap options = new ArgumentMap();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			List<String> values = options.computeIfAbsent(namesAndValues[i], k -> new ArrayList<String>());
			values.add(namesAndValues[i + 1]);
		}
		return options;
	}
}
