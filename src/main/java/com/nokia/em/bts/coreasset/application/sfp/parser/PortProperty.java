package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * The properties of the link of a cable.
 */
public enum PortProperty {
	LINK_TYPE, LINK_SPEED, BIT_ERROR_RATE, LINE_CODE_VIOLATIONS, LINK_CABLE_DELAY
}
