package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the element names of the SFP data, the names of the constants, to the constants.
 */
public class MappingLoader {

	public Map<String, PortProperty> getPortProperties() {
		return byName(PortProperty.values());
	}

	public Map<String, FieldName> getFieldNames() {
		return byName(FieldName.values());
	}

	public Map<String, ElementKind> getElementKinds() {
		return byName(ElementKind.values());
	}

	private static <T extends Enum<T>> Map<String, T> byName(T[] constants) {
		Map<String, T> map = new HashMap<String, T>();
		for (T constant : constants) {
			map.put(constant.name(), constant);
		}
		return map;
	}
}
