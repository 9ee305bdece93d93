package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * An open BTS of a tool: its connection, its configuration and its target.
 */
public class ToolContext {

	/** The managed object that requests of the tool are addressed to. */
	public static class Target {
		private final String id;
		private final Map<String, String> properties;

		Target(String id, Map<String, String> properties) {
			this.id = id;
			this.properties = properties;
		}

		public String getId() {
			return id;
		}

		public Map<String, String> getProperties() {
			return properties;
		}
	}

	private ToolArguments arguments = new ToolArguments(null, null, null);
	private Target target;
	private BtsConnection connection;
	private BtsConfig config;

	public ToolContext() {
	}

	public ToolContext(String address, String segment, String parameters, Map<String, String> properties,
			BtsConnection connection) {
		this.arguments = new ToolArguments(address, segment, parameters);
		this.target = new Target(address, properties == null ? new HashMap<String, String>() : properties);
		this.connection = connection;
	}

	public String getAddress() {
		return arguments.getAddress();
	}

	public String getSegment() {
		return arguments.getSegment();
	}

	public String getParameters() {
		return arguments.getParameters();
	}

	public Target getTarget() {
		return target;
	}

	public BtsConnection getConnection() {
		return connection;
	}

	public void setConnection(BtsConnection connection) {
		this.connection = connection;
	}

	public BtsConfig getConfig() {
		return config;
	}

	public void setConfig(BtsConfig config) {
		this.config = config;
	}

	public String getHost() {
		return connection == null ? null : connection.getHost();
	}

	public String getSessionInfo() {
		return connection == null ? null : connection.getSessionInfo();
	}

	public String getConnectionInfo() {
		return getAddress() + " " + getSegment() + " " + getParameters();
	}

	public String getBtsIdentity() {
		return connection == null ? null : connection.getBtsIdentity();
	}

	/** Connected to a BTS that this tool can work with. */
	public boolean isConnected() {
		return connection != null && connection.isBTSConnected() && connection.isCompatible();
	}

	/** Connected to a BTS whose software this tool can't work with. */
	public boolean isIncompatible() {
		return connection != null && connection.isBTSConnected() && !connection.isCompatible();
	}

	/** Connected, and the configuration of the BTS is read. */
	public boolean isReady() {
		return isConnected() && config != null;
	}
}
