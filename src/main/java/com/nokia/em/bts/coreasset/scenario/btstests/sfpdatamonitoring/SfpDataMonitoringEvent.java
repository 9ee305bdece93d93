package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

import org.w3c.dom.Node;

/**
 * One SFP data node sent by the BTS while monitored.
 */
public class SfpDataMonitoringEvent {

	private final Node node;

	public SfpDataMonitoringEvent(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}
}
