package com.nokia.em.bts.coreasset.application.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of changing RAD parameters: the outcome of each RAD address.
 */
public class RADParamResults extends OperationResult {

	private final Map<String, Boolean> addressResults = new LinkedHashMap<String, Boolean>();
	private String btsIdentity;

	public void setAddressResult(String address, boolean done) {
		addressResults.put(address, done);
	}

	public void setBtsIdentity(String btsIdentity) {
		this.btsIdentity = btsIdentity;
	}
}
