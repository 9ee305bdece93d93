package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Date;

/**
 * A value read from the SFP data, with its unit and the time it holds for.
 */
public class FieldValue {
	private String value;
	private String unit;
	private Date date;

	public String getValue() { return value; }

	public void setValue(String value) { this.value = value; }

	public String getUnit() { return unit; }

	public void setUnit(String unit) { this.unit = unit; }

	public Date getDate() { return date; }

	public void setDate(Date date) { this.date = date; }
}
