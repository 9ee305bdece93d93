/*
 * Stand-in for the maker's notification listener (outside code, not available
 * here): receives every message the BTS sends on a connection.
 */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BtsMessage;

public interface BtsNotificationListener {

	void btsNotificationReceived(BtsMessage message);
}
