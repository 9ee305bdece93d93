package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Optional;

/**
 * A link between two SFP modules, as read from the SFP data.
 */
public interface ConnectionPair {
	String getName();

	/** @return the key that tells the link apart from the others: its name */
	String getKey();

	ModuleInfo getEndpointA();

	ModuleInfo getEndpointB();

	Optional<String> getValue(PortProperty property);

	boolean isDeleted();
}
