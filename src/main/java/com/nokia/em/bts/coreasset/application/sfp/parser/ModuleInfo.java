package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * An SFP module at one end of a cable: its name, its properties and its measurement fields.
 */
public class ModuleInfo implements Entity {
	private String name;
	private boolean deleted;
	private Map<FieldName, String> values = new HashMap<FieldName, String>();
	private Map<FieldName, String> units = new HashMap<FieldName, String>();
	private Map<ElementKind, Field> fields = new LinkedHashMap<ElementKind, Field>();

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public boolean isDeleted() { return deleted; }

	public void markDeleted() { deleted = true; }

	public Optional<String> getValue(FieldName field) { return Optional.ofNullable(values.get(field)); }

	public void setValue(FieldName field, String value) { values.put(field, value); }

	public Optional<String> getUnit(FieldName field) { return Optional.ofNullable(units.get(field)); }

	public void setUnit(FieldName field, String unit) { units.put(field, unit); }

	public Field getField(ElementKind kind) { return fields.get(kind); }

	/** adds a measurement field, in place of the one of the same kind */
	public void addField(Field field) { fields.put(field.getKind(), field); }

	public void removeField(ElementKind kind) { fields.remove(kind); }

	public Collection<Field> getFields() { return fields.values(); }

	public Map<ElementKind, Field> getMeasurements() { return fields; }
}
