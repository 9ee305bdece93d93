/*
 * Stand-in for the maker's RAML framework (outside code, not available here):
 * one managed object record of a RAML document, with its class, operation,
 * version, target (distName), attributes and parameters.
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RamlRecord {

	private final String className;
	private final String operation;
	private final String version;
	private final List<RamlParameter> parameters = new ArrayList<RamlParameter>();
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private String target;

	public RamlRecord(String className, String operation, String version, List<RamlParameter> parameters) {
		this.className = className;
		this.operation = operation;
		this.version = version;
		if (parameters != null) {
			this.parameters.addAll(parameters);
		}
	}

	public String getClassName() {
		return className;
	}

	public String getOperation() {
		return operation;
	}

	public String getVersion() {
		return version;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void addParameter(RamlParameter parameter) {
		parameters.add(parameter);
	}

	public List<RamlParameter> getParameters() {
		return parameters;
	}

	/** The value of the first parameter of that name, or null. */
	public String getParameter(String name) {
		for (RamlParameter parameter : parameters) {
			if (parameter.getName().equals(name)) {
				return parameter.getValue();
			}
		}
		return null;
	}
}
