/*
 * Holds one measurement of a module: its name, kind and raw value, plus five FieldValue slots (the
 * value, the upper and lower thresholds and the upper and lower warnings), each with a value, unit
 * and date. The kind selects the number pattern through SfpUtil. setValue, setUnit and setDate
 * write into the main slot, and the has methods test a slot's value or unit for null. Connectors
 * and other field types are kept in the order they were added.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.nokia.em.bts.coreasset.application.sfp.SfpUtil;

/**
 * A measurement field of a module: its value, the alarm thresholds and warning levels around it, and
 * the connector field types read with it.
 */
public class Port implements Field {
	private String name;
	/**
	 * EMPTY is the default, so getFormat always has a kind to ask.
	 */
	private ElementKind kind = ElementKind.EMPTY;
	private String description;
	private String type;
	private String rawValue;
	/**
	 * Each slot is created here and never replaced. Its getter returns the same object, so a
	 * caller's changes go straight into this port.
	 */
	private FieldValue value = new FieldValue();
	private FieldValue upperThreshold = new FieldValue();
	private FieldValue lowerThreshold = new FieldValue();
	private FieldValue upperWarning = new FieldValue();
	private FieldValue lowerWarning = new FieldValue();
	private List<FieldTypes> fieldTypes = new ArrayList<FieldTypes>();

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public ElementKind getKind() { return kind; }

	public void setKind(ElementKind kind) { this.kind = kind; }

	public String getDescription() { return description; }

	public void setDescription(String description) { this.description = description; }

	public String getType() { return type; }

	public void setType(String type) { this.type = type; }

	public String getRawValue() { return rawValue; }

	public void setRawValue(String rawValue) { this.rawValue = rawValue; }

	/**
	 * MODULE_TEMPERATURE gives "%.1f". Every other kind, EMPTY included, gives "%.2f".
	 */
	public String getFormat() { return SfpUtil.getFormat(kind.isTemperature()); }

	public FieldValue getFieldValue() { return value; }

	/**
	 * This writes only the main slot's value. rawValue is set separately through setRawValue.
	 */
	public void setValue(String text) { value.setValue(text); }

	public void setUnit(String unit) { value.setUnit(unit); }

	public void setDate(Date date) { value.setDate(date); }

	public FieldValue getUpperThreshold() { return upperThreshold; }

	/**
	 * Only null counts as missing here, so an empty string counts as present.
	 */
	public boolean hasUpperThresholdValue() { return upperThreshold.getValue() != null; }

	public boolean hasUpperThresholdUnit() { return upperThreshold.getUnit() != null; }

	public void setUpperThresholdValue(String text) { upperThreshold.setValue(text); }

	public void setUpperThresholdUnit(String unit) { upperThreshold.setUnit(unit); }

	public void setUpperThresholdDate(Date date) { upperThreshold.setDate(date); }

	public FieldValue getLowerThreshold() { return lowerThreshold; }

	public boolean hasLowerThresholdValue() { return lowerThreshold.getValue() != null; }

	public boolean hasLowerThresholdUnit() { return lowerThreshold.getUnit() != null; }

	public void setLowerThresholdValue(String text) { lowerThreshold.setValue(text); }

	public void setLowerThresholdUnit(String unit) { lowerThreshold.setUnit(unit); }

	public void setLowerThresholdDate(Date date) { lowerThreshold.setDate(date); }

	public FieldValue getUpperWarning() { return upperWarning; }

	public boolean hasUpperWarningValue() { return upperWarning.getValue() != null; }

	public boolean hasUpperWarningUnit() { return upperWarning.getUnit() != null; }

	public void setUpperWarningValue(String text) { upperWarning.setValue(text); }

	public void setUpperWarningUnit(String unit) { upperWarning.setUnit(unit); }

	public void setUpperWarningDate(Date date) { upperWarning.setDate(date); }

	public FieldValue getLowerWarning() { return lowerWarning; }

	public boolean hasLowerWarningValue() { return lowerWarning.getValue() != null; }

	public boolean hasLowerWarningUnit() { return lowerWarning.getUnit() != null; }

	public void setLowerWarningValue(String text) { lowerWarning.setValue(text); }

	public void setLowerWarningUnit(String unit) { lowerWarning.setUnit(unit); }

	public void setLowerWarningDate(Date date) { lowerWarning.setDate(date); }

	/** a connector is one of the field types of the port */
	public void addConnector(Connector connector) { fieldTypes.add(connector); }

	/**
	 * Connectors and other field types share one list, so duplicates are kept and adding order is
	 * preserved.
	 */
	public void addFieldType(FieldTypes fieldType) { fieldTypes.add(fieldType); }

	/**
	 * The live list is returned, so clearFieldTypes also empties any list a caller holds.
	 */
	public List<FieldTypes> getFieldTypes() { return fieldTypes; }

	public void clearFieldTypes() { fieldTypes.clear(); }
}
