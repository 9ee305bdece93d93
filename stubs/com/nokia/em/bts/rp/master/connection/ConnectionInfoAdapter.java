/*
 * Stand-in for the maker's connection state listener (outside code, not
 * available here): told when the BTS drops the connection.
 */
package com.nokia.em.bts.rp.master.connection;

public class ConnectionInfoAdapter {

	public void connectionLost() {
	}
}
