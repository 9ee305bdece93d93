package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The worker of a tool: performs the tool on one target.
 */
public abstract class ToolBase {

	/** Options common to all tools. */
	static final String OPTION_RESPONSE_TIMEOUT = "responseTimeout";
	static final String OPTION_ADDITIONAL_TIMEOUT = "additionalTimeout";
	static final String OPTION_VERBOSE = "verbose";
	static final String OPTION_KEEP_TEMPORARY_FILES = "keepTemporaryFiles";
	static final String OPTION_PROPERTY = "property";

	/** Milliseconds to wait for an answer of the BTS. */
	protected long responseTimeout = 30000;
	/** Milliseconds added to the fixed waits of the tools. */
	protected long additionalTimeout = 0;
	protected boolean verbose;
	protected boolean keepTemporaryFiles;
	/** The output directory of the tool, with its separator, or empty. */
	String outputDirectory = "";

	private boolean busy = true;
	private ToolContext ownContext;
	private ToolContext preparedContext;

	/**
	 * Performs the tool on one target.
	 *
	 * @param context an open BTS, or null to open the target
	 */
	public OperationResult perform(ToolContext context, ToolArguments arguments, ArgumentMap args) {
		reset();
		return execute(context, arguments, args);
	}

	public abstract OperationResult execute(ToolContext context, ToolArguments arguments, ArgumentMap args);

	protected abstract String getToolName();

	/** Resets the state of the previous target. */
	protected void reset() {
		ownContext = null;
		preparedContext = null;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** Closes the BTS that the last run opened and left open. */
	public void cleanup() {
		releaseContext(ownContext, true);
	}

	/**
	 * Disconnects the worker from its BTS: from the given context, or else
	 * from the one it opened. A forced disconnect stops the running work first.
	 */
	public void disconnect(ToolContext context, boolean force) {
		if (force) {
			stop();
		}
		releaseContext(context != null ? context : ownContext, true);
	}

	/** Stops the running work. */
	protected void stop() {
	}

	protected void readCommonArguments(ArgumentMap args) {
		String timeout = args.getValue(OPTION_RESPONSE_TIMEOUT);
		if (timeout != null) {
			responseTimeout = Long.parseLong(timeout);
		}
		String additional = args.getValue(OPTION_ADDITIONAL_TIMEOUT);
		if (additional != null) {
			additionalTimeout = Long.parseLong(additional);
		}
		verbose = args.isSet(OPTION_VERBOSE);
		keepTemporaryFiles = args.isSet(OPTION_KEEP_TEMPORARY_FILES);
	}

	/** The connection properties, each given as {@code -property name=value}. */
	protected Map<String, String> getConnectionProperties(ArgumentMap args) {
		Map<String, String> properties = new HashMap<String, String>();
		List<String> values = args.get(OPTION_PROPERTY);
		if (values != null) {
			for (String value : values) {
				int separator = value.indexOf('=');
				properties.put(value.substring(0, Math.max(separator, 0)), value.substring(separator + 1));
			}
		}
		return properties;
	}

	/** Opens the BTS of the address and reads its configuration. */
	protected ToolContext createContext(String address, String segment, String parameters,
			Map<String, String> properties) {
		ToolContext context = new ToolContext(address, segment, parameters, properties,
				new BtsConnection(address, segment, parameters));
		if (context.isConnected()) {
			context.setConfig(readConfig(context.getConnection()));
		}
		ownContext = context;
		return context;
	}

	/** Ends the use of a context, and closes its connection when asked. */
	protected void releaseContext(ToolContext context, boolean close) {
		if (close && context != null && context.getConnection() != null) {
			context.getConnection().disconnect();
		}
		if (context == ownContext) {
			ownContext = null;
		}
	}

	protected BtsConfig readConfig(BtsConnection connection) {
		return new TiltScenario(connection).readConfiguration(responseTimeout);
	}

	/** A BTS that can't be worked with: an unreachable one is skipped, to be tried again. */
	protected void reportConnectionFailure(OperationResult result, ToolContext context) {
		if (context.isIncompatible()) {
			ToolLogger.error("Incompatible BTS " + context.getAddress());
			result.setSuccess(false);
			result.setErrorCode(5);
		} else {
			ToolLogger.error("No connection to BTS " + context.getAddress());
			result.setSkipped(true);
			result.setErrorCode(6);
		}
	}

	/** Product name, transaction id and antenna units of the configuration. */
	protected String getConfigurationInfo(BtsConfig config) {
		if (config == null) {
			return null;
		}
		StringBuilder info = new StringBuilder(config.getProductName()).append(", transaction ")
				.append(config.getTransactionId()).append(", antenna units");
		for (AntennaUnit unit : config.getAntennaConfig().getUnits()) {
			info.append(' ').append(unit.getId());
		}
		return info.toString();
	}

	protected String getOutputDirectory() {
		return outputDirectory;
	}

	/** Takes the context the tool now works on, released by finish(), and makes the output directory. */
	protected void prepareContext(ToolContext context) {
		preparedContext = context;
		if (!outputDirectory.isEmpty()) {
			new File(outputDirectory).mkdirs();
		}
	}

	/** Ends the work on the prepared context, closing it when the tool opened it. */
	protected void finish() {
		releaseContext(preparedContext, preparedContext == ownContext);
		preparedContext = null;
	}

	/** Stores the RAML data of the BTS in a temporary file of the output directory; null when it sends none. */
	protected File getRamlFile(ToolContext context, ScenarioRunner runner) {
		String raml = runner.readRamlData(responseTimeout);
		if (raml == null) {
			return null;
		}
		try {
			File directory = outputDirectory.isEmpty() ? null : new File(outputDirectory);
			File file = File.createTempFile("raml-" + context.getAddress(), ".xml", directory);
			Files.write(file.toPath(), raml.getBytes(StandardCharsets.UTF_8));
			return file;
		} catch (IOException e) {
			ToolLogger.error("Can't store the RAML data of " + context.getAddress(), e);
			return null;
		}
	}
}
