package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * A connector item of a port: its value, name, label and field type.
 */
public class Connector extends FieldTypes {
	private String value;
	private String name;
	private String label;

	public void setValue(String value) { this.value = value; }

	public void setName(String name) { this.name = name; }

	public void setLabel(String label) { this.label = label; }
}
