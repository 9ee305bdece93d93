/*
 * Stand-in for the maker's BTS response message (outside code, not available
 * here): the BTS's first answer to a request, accepting or refusing it.
 */
package com.nokia.em.bts.rp.master.message;

public class ResponseMessage extends BtsMessage {

	private final boolean accepted;

	public ResponseMessage(int scenarioId, boolean accepted) {
		super(scenarioId);
		this.accepted = accepted;
	}

	public boolean isAccepted() {
		return accepted;
	}
}
