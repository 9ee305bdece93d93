package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Map;

/**
 * A parsed SFP module: its name and its measurement fields by kind.
 */
public interface Entity {
	String getName();

	Field getField(ElementKind kind);

	Map<ElementKind, Field> getMeasurements();
}
