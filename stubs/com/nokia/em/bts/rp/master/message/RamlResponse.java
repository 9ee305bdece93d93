/*
 * Stand-in for the maker's RAML response message (outside code, not available
 * here): an answer whose payload is an encoded RAML document.
 */
package com.nokia.em.bts.rp.master.message;

public class RamlResponse extends BtsMessage {

	private final byte[] payload;

	public RamlResponse(int scenarioId, byte[] payload) {
		super(scenarioId);
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
