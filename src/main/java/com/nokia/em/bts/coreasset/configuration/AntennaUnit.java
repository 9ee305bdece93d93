/*
 * Immutable record of one antenna unit as BtsConfig.parse reads it: the numeric id that
 * getAntennaUnit matches on, the type and the link state text.
 */
package com.nokia.em.bts.coreasset.configuration;

/**
 * An antenna unit of the BTS configuration.
 */
public class AntennaUnit {

	private final int id;
	private final String type;
	private final String linkState;

	public AntennaUnit(int id, String type, String linkState) {
		this.id = id;
		this.type = type;
		this.linkState = linkState;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getLinkState() {
		return linkState;
	}
}
