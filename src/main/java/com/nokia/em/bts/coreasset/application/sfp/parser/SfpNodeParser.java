package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Reads the cable links out of the SFP data of a monitoring event.
 */
public interface SfpNodeParser {
	/**
	 * @param xmlNode the SFP data
	 * @param existing the links read before
	 * @return the links read before, updated by the data, and the new ones
	 */
	List<ConnectionPair> parseNode(Node xmlNode, List<ConnectionPair> existing);

	/** @return the XML text without what follows its end */
	String stripSuffix(String xmlContent);
}
