/*
 * Stand-in for the maker's BTS message base class (outside code, not
 * available here): every message carries the scenario it belongs to
 * (0 for a notification that belongs to none).
 */
package com.nokia.em.bts.rp.master.message;

public abstract class BtsMessage {

	/** The kinds of file that can be sent to a BTS. */
	public enum FileType {
		BTS, TRS
	}

	private final int scenarioId;

	protected BtsMessage(int scenarioId) {
		this.scenarioId = scenarioId;
	}

	public int getScenarioId() {
		return scenarioId;
	}
}
