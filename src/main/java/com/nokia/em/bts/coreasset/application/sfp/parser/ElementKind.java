package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * The kinds of measurement fields of a module; EMPTY for a field of no known kind.
 */
public enum ElementKind {
	MODULE_TEMPERATURE, TRANSCEIVER_TX_SUPPLY_VOLTAGE, TRANSCEIVER_TX_BIAS_CURRENT, TRANSCEIVER_TX_POWER,
	TRANSCEIVER_RX_OPTICAL_POWER, EMPTY;

	public boolean isTemperature() {
		return this == MODULE_TEMPERATURE;
	}
}
