/*
 * Immutable reset request bound to a scenario through the BtsMessage base, carrying the
 * transaction id, the origin and the reset mode, the last narrowed to a short.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Request to reset the BTS, answered by a ResponseMessage and a StatusMessage.
 */
public class ResetRequestMessage extends BtsMessage {

	private final int transactionId;
	private final int origin;
	private final short resetMode;

	public ResetRequestMessage(int scenarioId, int transactionId, int origin, short resetMode) {
		super(scenarioId);
		this.transactionId = transactionId;
		this.origin = origin;
		this.resetMode = resetMode;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public int getOrigin() {
		return origin;
	}

	public short getResetMode() {
		return resetMode;
	}
}
