/*
 * Runs one SFP data monitoring scenario against a single device and writes a report from what the
 * scenario delivered. execute either reuses the given ToolContext or creates its own, reads the
 * device configuration, and starts a TiltScenario execution with this object as the listener. It
 * then polls once a second until a callback sets finished or aborted, or until the timeout runs
 * out. The on* callbacks share state with execute through volatile flags, the shared result, and
 * an AtomicReference holding the merged connection pairs. When a run succeeds and data arrived,
 * the report is built from those pairs plus RAML records read from a file, and is written to a new
 * file.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.sfp.SfpContext;
import com.nokia.em.bts.coreasset.application.sfp.ColumnFormatter;
import com.nokia.em.bts.coreasset.application.sfp.model.SfpReportModel;
import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.PortProperty;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.ConnectionPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpNodeParserImpl;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpNodeParser;
import com.nokia.em.bts.coreasset.application.sfp.report.SfpReportBuilder;
import com.nokia.em.bts.coreasset.application.sfp.report.ReportWriter;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioExecution;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringEvent;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringTest;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.frameworks.raml.RamlDocument;
import com.nokia.em.poseidon.frameworks.raml.RamlRecord;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Node;

/**
 * Class executes a SFPMonitoring procedure with one RP.
 */
public class SFPMonitorSingle extends ToolBase implements SfpDataMonitoringTest {

	private String deviceName;
	private String productName;
	/**
	 * Minimum and default runtime in seconds; a parsed timeout below it is raised back to it.
	 */
	private static final int defaultTimeoutSeconds = 120;
	private int timeoutSeconds = defaultTimeoutSeconds;
	/**
	 * Set by onFinish, onError and stop, and polled by both wait loops in execute.
	 */
	private volatile boolean finished = false;
	/**
	 * Set only by onAbort; it makes execute leave the first wait loop and return without stopping
	 * the execution.
	 */
	private volatile boolean aborted = false;
	/**
	 * Set by onDataReceived; if it is still false after the run, execute records error 140 instead
	 * of writing a report.
	 */
	private volatile boolean dataReceived = false;
	private static final String sfpTag = decrypt("");

	/**
	 * Holds the latest pairs keyed by ConnectionPair.getKey(); each update swaps in a newly built
	 * map rather than changing the current one.
	 */
	private AtomicReference<Map<String, ConnectionPair>> sfpEntries =
			new AtomicReference<Map<String, ConnectionPair>>(new HashMap<String, ConnectionPair>());

	private ToolContext context;
	private ScenarioRunner runner;
	/**
	 * Returned by execute and also written by the callbacks, so its final state can come from
	 * either side.
	 */
	private OperationResult result = new OperationResult();
	private SfpNodeParser nodeParser = new SfpNodeParserImpl();

	@Override
	public OperationResult execute(ToolContext context, ToolArguments arguments, ArgumentMap argMap) {
		readCommonArguments(argMap);

		if (argMap.hasArgument(messages[19])) {
			try {
				// Example: 300 is kept, 60 is raised to 120 with a warning, and non-numeric text
				// falls back to 120.
				timeoutSeconds = Integer.parseInt(argMap.getArgument(messages[22]));
				if (timeoutSeconds < defaultTimeoutSeconds) {
					ToolLogger.warn(messages[16]);
					timeoutSeconds = defaultTimeoutSeconds;
				}
			} catch (NumberFormatException e) {
				ToolLogger.error(messages[21]);
				timeoutSeconds = defaultTimeoutSeconds;
			}
		}

		deviceName = arguments.getAddress();

		boolean freeContext = false;
		ToolContext ctx = context;

		// With no caller-supplied context one is built from the arguments, and freeContext records
		// that this call owns it and must release it.
		if (ctx == null) {

			String segment = arguments.getSegment();
			String parameters = arguments.getParameters();
			Map<String, String> properties = getConnectionProperties(argMap);
			ctx = createContext(deviceName, segment, parameters, properties);
			freeContext = true;
		}
		this.context = ctx;

		if (this.context.isConnected()) {

			prepareContext(this.context);

			BtsConnection connection = this.context.getConnection();
			BtsConfig config = this.context.getConfig();

			// Falls back to reading the configuration over the connection when the context has
			// none cached.
			if (config == null) {
				config = readConfig(connection);
			}

			productName = config == null ? messages[20] : config.getProductName();
			result.setConfigurationInfo(getConfigurationInfo(config));
			result.setSessionInfo(this.context.getSessionInfo());

			if (config == null) {
				ToolLogger.error(new StringBuilder(messages[17]).append(deviceName).toString());
				result.setSuccess(false);
				result.setErrorCode(70);
				releaseContext(this.context, freeContext);
				return result;
			}

			// Passing this makes the tool the scenario's listener, so the on* callbacks below
			// reach it.
			runner = new TiltScenario(connection);
			ScenarioExecution execution = runner.createExecution(this);
			execution.start();

			// i runs from 0 to timeoutSeconds inclusive, so a 120 second timeout allows up to 121
			// one-second sleeps before the execution is stopped.
			for (int i = 0; !finished && !aborted && i <= timeoutSeconds; i++){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			// The result already holds error 140 from onAbort, so nothing more is recorded here.
			if (aborted) {
				finish();
				return result;
			}

			// The execution is stopped after a timeout or a finish; the loop below then waits with
			// no time limit until finished or aborted is set.
			execution.stop();
			while (!finished && !aborted) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			// stop() and onAbort leave the result failed, which skips report writing.
			if (!result.isSuccessful()) {
				finish();
				return result;
			}

			if (dataReceived) {
				writeReport();
			}
			else {
				ToolLogger.error(messages[18]);
				result.setSuccess(false);
				result.setErrorCode(140);
			}

			finish();
		}
		else {
			// On a failed connection the failure is recorded in the result and an owned context is
			// released.
			reportConnectionFailure(result, this.context);
			releaseContext(this.context, freeContext);
		}

		return result;
	}

	/**
	 * Setting finished ends the waits in execute, and code 150 marks the run failed so no report
	 * is written.
	 */
	@Override
	protected void stop() {
		finished = true;
		result.setSuccess(false);
		result.setErrorCode(150);
	}


	/**
	 * Reads RAML data from a file, parsing will occur.
	 * After the file has been read it is deleted permanently
	 * unless temporary files are to be kept.
	 *
	 * @return list of Raml records
	 */
	private List<RamlRecord> parseRamlRecords() {
		// Each failure path returns an empty immutable list rather than null.
		File file = getRamlFile(context, runner);
		if (file == null) {
			ToolLogger.error(new StringBuilder(messages[12]).append(deviceName).toString());
			return Collections.emptyList();
		}
		else if (verbose) {
			ToolLogger.debug(new StringBuilder(messages[15]).append(deviceName).toString());
		}

		RamlDocument document;
		try {
			document = new RamlDocument(file);
		}
		catch (Exception e1) {
			ToolLogger.error(new StringBuilder(messages[11]).append(deviceName).toString(), e1);
			return Collections.emptyList();
		}
		finally {
			// Runs whether parsing succeeded or threw; if the file cannot be deleted now, it is
			// scheduled for deletion when the JVM exits.
			if (!keepTemporaryFiles) {
				if (!file.delete()) {
					file.deleteOnExit();
				}
			}
		}

		if (document.getElements().isEmpty()) {
			ToolLogger.error(new StringBuilder(messages[13]).append(deviceName).toString());
			return Collections.emptyList();
		}

		// Only the records of the document's first element are used.
		return document.getElements().get(0).getRecords(messages[14]);
	}

	/**
	 * Writes the SFP report file on the HDD.
	 */
	private void writeReport() {
		SfpContext sfpContext = new SfpContext();

		List<FieldName> sfpFields = new ArrayList<FieldName>(18);
		sfpFields.add(FieldName.VENDOR);
		sfpFields.add(FieldName.SERIAL_NUMBER);
		sfpFields.add(FieldName.CONNECTOR_TYPE);
		sfpFields.add(FieldName.SFP_WAVELENGTH);
		sfpFields.add(FieldName.SFP_TRANSMISSION_MODE);
		sfpFields.add(FieldName.SFP_TRANSMISSION_RATE);
		sfpFields.add(FieldName.TRANSMISSION_DISTANCE);
		sfpFields.add(FieldName.TX_POWER_HIGH_ALARM_THRESHOLD);
		sfpFields.add(FieldName.TX_POWER_LOW_ALARM_THRESHOLD);
		sfpFields.add(FieldName.TX_POWER_HIGH_WARNING_THRESHOLD);
		sfpFields.add(FieldName.TX_POWER_LOW_WARNING_THRESHOLD);
		sfpFields.add(FieldName.RX_POWER_HIGH_ALARM_THRESHOLD);
		sfpFields.add(FieldName.RX_POWER_LOW_ALARM_THRESHOLD);
		sfpFields.add(FieldName.RX_POWER_HIGH_WARNING_THRESHOLD);
		sfpFields.add(FieldName.RX_POWER_LOW_WARNING_THRESHOLD);
		sfpFields.add(FieldName.TEMPERATURE_HIGH_ALARM_THRESHOLD);
		sfpFields.add(FieldName.TEMPERATURE_LOW_ALARM_THRESHOLD);

		List<ElementKind> diFields = new ArrayList<ElementKind>(7);
		diFields.add(ElementKind.MODULE_TEMPERATURE);
		diFields.add(ElementKind.TRANSCEIVER_TX_SUPPLY_VOLTAGE);
		diFields.add(ElementKind.TRANSCEIVER_TX_BIAS_CURRENT);
		diFields.add(ElementKind.TRANSCEIVER_TX_POWER);
		diFields.add(ElementKind.TRANSCEIVER_RX_OPTICAL_POWER);

		List<PortProperty> portStateFields = new ArrayList<PortProperty>(4);
		portStateFields.add(PortProperty.LINK_TYPE);
		portStateFields.add(PortProperty.LINK_SPEED);
		portStateFields.add(PortProperty.BIT_ERROR_RATE);
		portStateFields.add(PortProperty.LINE_CODE_VIOLATIONS);

		// The three field lists go into the model that the builder uses for all three report
		// sections.
		SfpReportModel model = new SfpReportModel();
		model.setSfpFields(sfpFields);
		model.setDiagnosticFields(diFields);
		model.setPortStateFields(portStateFields);

		SfpReportBuilder builder = new SfpReportBuilder(sfpContext, model, true);

		// Reading the records also removes their file unless temporary files are kept; the port
		// report combines them with the pairs gathered by onDataReceived.
		List<RamlRecord> records = parseRamlRecords();
		String basicInfoReport = builder.buildBasicInfoReport(productName);
		String portReport = builder.buildPortReport(sfpEntries.get(), records);
		String diReport = builder.buildDiagnosticReport();

		ReportWriter writer = ColumnFormatter.createWriter();

		try {
			File file = createReportFile();
			// Sections are handed to the writer in the order basic info, diagnostics, ports.
			writer.write(new FileOutputStream(file), basicInfoReport, diReport, portReport);
			ToolLogger.info(new StringBuilder(messages[10])
					.append(file.getName())
					.append(messages[8])
					.append(deviceName).toString()
			);
		} catch (FileNotFoundException e) {
			// A file that cannot be opened is only logged; the result is not marked failed.
			ToolLogger.error(new StringBuilder(messages[9]).append(deviceName).toString());
		}
	}

	/**
	 * The base name joins the output directory, a fixed prefix, the device name and a timestamp.
	 * If that name is taken, a counter starting at 1 goes before the suffix, giving base+suffix,
	 * then base+1+suffix, then base+2+suffix, until a free name is found.
	 */
	private File createReportFile() {
		String path = getOutputDirectory() + messages[5] + deviceName + "" + formatTimestamp(Calendar.getInstance());
		String pattern = messages[6];
		File file = new File(path + pattern);
		int i = 0;

		while (file.exists()) {
			file = new File(path + "" + (++i) + "" + pattern);
		}

		return file;
	}


	/**
	 * Formats the given Calendar object as a timestamp (to be used in the
	 * output file names).
	 *
	 * @param calendar the Calendar object to format as a timestamp
	 * @return the timestamp string
	 */
	public String formatTimestamp(Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat(messages[1]);
		// Using the calendar's own zone makes the timestamp match its local time instead of the
		// JVM default zone.
		sdf.setTimeZone(calendar.getTimeZone());
		return sdf.format(calendar.getTime());
	}

	@Override
	protected String getToolName() {
		return messages[2];
	}

	@Override
	public void onStart() {
		ToolLogger.info(new StringBuilder(messages[7]).append(deviceName).toString());
	}

	/**
	 * The failure code is set before aborted, so execute already sees the failed result when the
	 * flag ends its wait.
	 */
	@Override
	public void onAbort(int reason) {
		ToolLogger.error(new StringBuilder(messages[23]).append(deviceName).toString());
		result.setErrorCode(140);
		result.setSuccess(false);
		aborted = true;
	}

	@Override
	public void onFinish() {
		ToolLogger.info(new StringBuilder(messages[4]).append(deviceName).toString());
		finished = true;
	}

	/**
	 * Only finished is set, with no failure code, so execute goes on to check dataReceived.
	 */
	@Override
	public void onError(int reason) {
		ToolLogger.error(new StringBuilder(messages[3]).append(deviceName).toString());
		finished = true;
	}

	@Override
	public void onDataReceived(SfpDataMonitoringEvent event) {
		ToolLogger.info(new StringBuilder(messages[0]).append(deviceName).toString());
		Node node = event.getNode();
		// getAndUpdate swaps the map atomically and may apply the function more than once when
		// updates race, so the function must build a new map rather than change its argument.
		sfpEntries.getAndUpdate(connectionPairs -> mergeEntries(connectionPairs, node));
		dataReceived = true;
	}

	/**
	 * The parser gets the new node together with a fresh list of the current pairs, and its output
	 * is indexed again by key.
	 */
	private Map<String, ConnectionPair> mergeEntries(Map<String, ConnectionPair> connectionPairs, Node node) {
		return indexByKey(
				nodeParser.parseNode(node, new ArrayList<>(sfpEntries.get().values())));
	}

	/**
	 * Pairs with the same key overwrite each other, so each key ends up with the last such pair in
	 * list order.
	 */
	private Map<String, ConnectionPair> indexByKey(List<ConnectionPair> pairs) {
		Map<String, ConnectionPair> result = new HashMap<String, ConnectionPair>();
		for (ConnectionPair pair : pairs) {
			result.put(pair.getKey(), pair);
		}

		return result;
	}

	/**
	 * Clearing the flags lets the same instance run another monitoring pass.
	 */
	@Override
	protected void reset() {
		super.reset();

		aborted = false;
		finished = false;
		dataReceived = false;
	}

	/**
	 * The log texts, argument names, file name parts and date pattern used above are looked up by
	 * index in this table, which is built once when the class loads.
	 */
	private static final String[] messages = new String[]{
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
			decrypt(""),
	};

	/**
	 * Restores an encoded string by XOR-ing each character with a key
	 * that repeats every five characters.
	 */
	private static String decrypt(String encoded) {
		// Works on a copy of the input, and character i uses the key for i mod 5, so position 7
		// uses the key for remainder 2. XOR is its own inverse, so applying this twice returns the
		// input. The result is interned, so equal strings share one instance.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 55;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
