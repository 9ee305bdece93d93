/*
 * Stand-in for the maker's RAML framework (outside code, not available here):
 * one named parameter of a RAML record.
 */
package com.nokia.em.poseidon.frameworks.raml;

public class RamlParameter {

	private final String name;
	private final String value;

	public RamlParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
