/*
 * Stand-in for the maker's BTS connection (outside code, not available here).
 * It connects to the in-process BTS stand-in (SimulatedBts) of the address;
 * an address that the BTS description does not list does not connect.
 * Messages sent go to the BTS, which answers on its own thread: an answer is
 * queued for its scenario (receiveFromBTS) and handed to every subscribed
 * notification listener.
 */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BtsConnection {

	private final String host;
	private final String sessionInfo;
	private final SimulatedBts bts;
	private volatile boolean connected;
	private int lastScenarioId;
	private final Map<Integer, BlockingQueue<BtsMessage>> scenarios = new ConcurrentHashMap<Integer, BlockingQueue<BtsMessage>>();
	private final List<BtsNotificationListener> listeners = new CopyOnWriteArrayList<BtsNotificationListener>();
	private final List<ConnectionInfoAdapter> infoListeners = new CopyOnWriteArrayList<ConnectionInfoAdapter>();

	public BtsConnection(String host, String user, String password) {
		this.host = host;
		this.bts = SimulatedBts.find(host);
		this.connected = bts != null;
		this.sessionInfo = user + "@" + host + " " + new Date();
	}

	public String getHost() {
		return host;
	}

	public String getSessionInfo() {
		return sessionInfo;
	}

	public String getBtsIdentity() {
		return bts == null ? null : bts.getIdentity();
	}

	public boolean isCompatible() {
		return bts != null && bts.isCompatible();
	}

	public boolean isBTSConnected() {
		return connected;
	}

	public synchronized int createScenario() {
		lastScenarioId++;
		scenarios.put(lastScenarioId, new LinkedBlockingQueue<BtsMessage>());
		return lastScenarioId;
	}

	public void deleteScenario(int scenarioId) {
		scenarios.remove(scenarioId);
	}

	public void sendToBTS(BtsMessage message) {
		if (connected) {
			bts.receive(this, message);
		}
	}

	/** The next message of the scenario, or null when none comes within the timeout. */
	public BtsMessage receiveFromBTS(int scenarioId, long timeoutMillis) {
		BlockingQueue<BtsMessage> queue = scenarios.get(scenarioId);
		try {
			return queue == null ? null : queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void subscribeNotification(BtsNotificationListener listener) {
		listeners.add(listener);
	}

	public void unsubscribeNotification(BtsNotificationListener listener) {
		listeners.remove(listener);
	}

	public void addConnectionInfoListener(ConnectionInfoAdapter listener) {
		infoListeners.add(listener);
	}

	public void removeConnectionInfoListener(ConnectionInfoAdapter listener) {
		infoListeners.remove(listener);
	}

	public void disconnect() {
		connected = false;
	}

	/** A message from the BTS. */
	void deliver(BtsMessage message) {
		if (!connected) {
			return;
		}
		BlockingQueue<BtsMessage> queue = scenarios.get(message.getScenarioId());
		if (queue != null) {
			queue.add(message);
		}
		for (BtsNotificationListener listener : listeners) {
			listener.btsNotificationReceived(message);
		}
	}

	/** The BTS dropped the connection. */
	void lose() {
		connected = false;
		for (ConnectionInfoAdapter listener : infoListeners) {
			listener.connectionLost();
		}
	}
}
