package com.nokia.em.bts.coreasset.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The antenna section of the BTS configuration.
 */
public class AntennaConfig {

	private final List<AntennaUnit> units = new ArrayList<AntennaUnit>();

	public List<AntennaUnit> getUnits() {
		return units;
	}
}
