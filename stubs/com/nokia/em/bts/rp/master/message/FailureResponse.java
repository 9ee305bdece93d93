/*
 * Stand-in for the maker's failure response message (outside code, not
 * available here): the BTS could not serve a request.
 */
package com.nokia.em.bts.rp.master.message;

public class FailureResponse extends BtsMessage {

	private final int reason;

	public FailureResponse(int scenarioId, int reason) {
		super(scenarioId);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}
