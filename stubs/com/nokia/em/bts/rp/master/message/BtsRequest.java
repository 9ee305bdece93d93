/*
 * Stand-in for the maker's BTS request message (outside code, not available
 * here): a request whose payload is a RAML document.
 */
package com.nokia.em.bts.rp.master.message;

public class BtsRequest extends BtsMessage {

	private final String payload;

	public BtsRequest(int scenarioId, String payload) {
		super(scenarioId);
		this.payload = payload;
	}

	public String getPayload() {
		return payload;
	}
}
