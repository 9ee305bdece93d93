package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

import org.w3c.dom.NodeList;

/**
 * Notification of the BTS that a part of its configuration changed; the nodes
 * name the changed items and their new values.
 */
public class ConfigUpdateMessage extends BtsMessage {

	private final int messageType;
	private final NodeList nodes;

	public ConfigUpdateMessage(int scenarioId, int messageType, NodeList nodes) {
		super(scenarioId);
		this.messageType = messageType;
		this.nodes = nodes;
	}

	public int getMessageType() {
		return messageType;
	}

	public NodeList getNodes() {
		return nodes;
	}
}
