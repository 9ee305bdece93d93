package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * A measurement field of a module, named after the module that holds it.
 */
public interface Field {
	String getName();

	ElementKind getKind();

	FieldValue getFieldValue();

	String getType();

	String getRawValue();

	/** @return the number pattern (String.format) the value is shown with */
	String getFormat();
}
