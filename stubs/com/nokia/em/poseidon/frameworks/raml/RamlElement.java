/*
 * Stand-in for the maker's RAML framework (outside code, not available here):
 * one data block (cmData) of a RAML document holding its records.
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

public class RamlElement {

	private final List<RamlRecord> records = new ArrayList<RamlRecord>();

	public void addRecord(RamlRecord record) {
		records.add(record);
	}

	/** The records of the given class, in document order. */
	public List<RamlRecord> getRecords(String className) {
		List<RamlRecord> result = new ArrayList<RamlRecord>();
		for (RamlRecord record : records) {
			if (record.getClassName().equals(className)) {
				result.add(record);
			}
		}
		return result;
	}
}
