/*
 * A mutable record of one cable: its name, the module at each end, and link property values and
 * units in maps keyed by PortProperty. A missing entry comes back as an empty Optional.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The cable between two SFP modules with the properties of its link.
 */
public class CableLink implements ConnectionPair {
	private String name;
	private ModuleInfo endpointA;
	private ModuleInfo endpointB;
	/**
	 * Setting a property again replaces its earlier value. A null value makes getValue return
	 * empty.
	 */
	private Map<PortProperty, String> values = new HashMap<PortProperty, String>();
	private Map<PortProperty, String> units = new HashMap<PortProperty, String>();
	private boolean deleted;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	/**
	 * The name doubles as the key, so two links with the same name share a key. The key is null
	 * until setName is called.
	 */
	public String getKey() { return name; }

	public ModuleInfo getEndpointA() { return endpointA; }

	public void setEndpointA(ModuleInfo endpointA) { this.endpointA = endpointA; }

	public ModuleInfo getEndpointB() { return endpointB; }

	public void setEndpointB(ModuleInfo endpointB) { this.endpointB = endpointB; }

	public Optional<String> getValue(PortProperty property) { return Optional.ofNullable(values.get(property)); }

	public void setValue(PortProperty property, String value) { values.put(property, value); }

	public Optional<String> getUnit(PortProperty property) { return Optional.ofNullable(units.get(property)); }

	public void setUnit(PortProperty property, String unit) { units.put(property, unit); }

	public boolean isDeleted() { return deleted; }

	public void setDeleted(boolean deleted) { this.deleted = deleted; }
}
