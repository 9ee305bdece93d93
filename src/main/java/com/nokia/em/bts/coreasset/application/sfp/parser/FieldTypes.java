package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * Something of a field type, such as a connector of a port.
 */
public class FieldTypes {
	public enum FieldType {
		EMPTY
	}

	private FieldType fieldType;

	public void setFieldType(FieldType fieldType) { this.fieldType = fieldType; }
}
