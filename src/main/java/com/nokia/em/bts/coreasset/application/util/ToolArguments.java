package com.nokia.em.bts.coreasset.application.util;

/**
 * One target of a tool: the BTS address, its segment and parameters, and the
 * state of the attempts on it.
 */
public class ToolArguments {

	private final String address;
	private final String segment;
	private final String parameters;
	private volatile int attempts;
	private volatile boolean inProgress;

	public ToolArguments(String address, String segment, String parameters) {
		this.address = address;
		this.segment = segment;
		this.parameters = parameters;
	}

	public String getAddress() {
		return address;
	}

	public String getSegment() {
		return segment;
	}

	public String getParameters() {
		return parameters;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}
}
