package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * The status the BTS reports for a scenario (36: done).
 */
public class StatusMessage extends BtsMessage {

	private final int status;

	public StatusMessage(int scenarioId, int status) {
		super(scenarioId);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
