package com.nokia.em.bts.coreasset.application.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of the remote control: the session time of each client.
 */
public class RemoteResults extends OperationResult {

	private final List<String> clients = new ArrayList<String>();

	public void addClient(String address, String sessionTime) {
		clients.add(address + " " + sessionTime);
	}

	@Override
	public String getMessage() {
		return String.join(System.lineSeparator(), clients);
	}
}
