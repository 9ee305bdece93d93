/*
 * BTS device stand-in (a device is not rebuilt here): a plain in-process BTS
 * behind the stubs' BtsConnection. The JSON file named by the system property
 * "bts.description" lists the BTSs by address, each with its product name,
 * transaction id, antenna units (id, type, link state, tilt), RAD addresses,
 * the SFP data it sends while monitored and its RAML data. It does the work
 * it is asked and answers on its own thread, as a device does.
 */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.coreasset.application.util.BtsFileMessage;
import com.nokia.em.bts.coreasset.application.util.RamlEncoder;
import com.nokia.em.bts.coreasset.message.ConfigUpdateMessage;
import com.nokia.em.bts.coreasset.message.ResetRequestMessage;
import com.nokia.em.bts.coreasset.message.StatusMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsRequest;
import com.nokia.em.bts.rp.master.message.FailureResponse;
import com.nokia.em.bts.rp.master.message.RamlResponse;
import com.nokia.em.bts.rp.master.message.ResponseMessage;
import com.nokia.em.poseidon.frameworks.raml.RamlDocument;
import com.nokia.em.poseidon.frameworks.raml.RamlParameter;
import com.nokia.em.poseidon.frameworks.raml.RamlRecord;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class SimulatedBts {

	static final String DESCRIPTION_PROPERTY = "bts.description";
	private static final int STATUS_DONE = 36;
	private static final int STATUS_UNKNOWN_OBJECT = 28;
	private static final int FAILURE_NOT_SERVED = 8;
	private static final long RESTART_DELAY_MILLIS = 500;
	private static final Map<String, SimulatedBts> DEVICES = new HashMap<String, SimulatedBts>();

	private final Logger logger = Logger.getLogger(SimulatedBts.class);
	private final String address;
	private final JSONObject description;
	private final Map<String, Map<String, String>> radPages = new HashMap<String, Map<String, String>>();
	private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread device = new Thread(task, "BTS");
		device.setDaemon(true);
		return device;
	});

	private SimulatedBts(String address, JSONObject description) {
		this.address = address;
		this.description = description;
		JSONArray addresses = description.optJSONArray("radAddresses");
		for (int i = 0; addresses != null && i < addresses.length(); i++) {
			radPages.put(addresses.getString(i), new HashMap<String, String>());
		}
	}

	/** The BTS of the address in the description file, or null when it lists none. */
	static synchronized SimulatedBts find(String address) {
		String path = System.getProperty(DESCRIPTION_PROPERTY);
		if (path != null && !DEVICES.containsKey(address)) {
			try {
				JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
						.getJSONArray("bts");
				for (int i = 0; i < list.length(); i++) {
					if (list.getJSONObject(i).getString("address").equals(address)) {
						DEVICES.put(address, new SimulatedBts(address, list.getJSONObject(i)));
					}
				}
			} catch (Exception e) {
				Logger.getLogger(SimulatedBts.class).error("Unreadable BTS description " + path, e);
			}
		}
		return DEVICES.get(address);
	}

	String getIdentity() {
		return description.optString("identity", address);
	}

	boolean isCompatible() {
		return description.optBoolean("compatible", true);
	}

	void receive(BtsConnection connection, BtsMessage message) {
		thread.execute(() -> {
			try {
				handle(connection, message);
			} catch (Exception e) {
				logger.error("BTS " + address + " failed on a request", e);
				connection.deliver(new FailureResponse(message.getScenarioId(), FAILURE_NOT_SERVED));
			}
		});
	}

	private void handle(BtsConnection connection, BtsMessage message) throws Exception {
		int id = message.getScenarioId();
		if (message instanceof ResetRequestMessage) {
			ResetRequestMessage reset = (ResetRequestMessage) message;
			logger.info("BTS " + address + ": reset mode " + reset.getResetMode() + " from " + reset.getOrigin());
			reset(connection, id, false);
		} else if (message instanceof BtsFileMessage) {
			BtsFileMessage file = (BtsFileMessage) message;
			logger.info("BTS " + address + ": " + file.getFileType() + " file of " + file.getContent().length()
					+ " characters received");
		} else if (message instanceof BtsRequest) {
			Document payload = parse(((BtsRequest) message).getPayload());
			RamlRecord record = RamlDocument.readRecord(
					(Element) payload.getElementsByTagName("managedObject").item(0));
			handleRequest(connection, id, record);
		}
	}

	private void handleRequest(BtsConnection connection, int id, RamlRecord record) throws Exception {
		String operation = record.getClassName() + "/" + record.getOperation();
		switch (operation) {
		case "BTS/configuration":
			answerDocument(connection, id, configuration());
			break;
		case "BTS/ramlData":
			answerDocument(connection, id, description.optString("ramlData", null));
			break;
		case "BTS/sfpMonitoring":
			connection.deliver(new ResponseMessage(id, true));
			JSONArray nodes = description.optJSONArray("sfpData");
			for (int i = 0; nodes != null && i < nodes.length(); i++) {
				connection.deliver(new RamlResponse(id, nodes.getString(i).getBytes(StandardCharsets.UTF_8)));
			}
			connection.deliver(new StatusMessage(id, STATUS_DONE));
			break;
		case "BTS/stop":
			connection.deliver(new StatusMessage(id, STATUS_DONE));
			break;
		case "BTS/reset":
			reset(connection, id, Boolean.parseBoolean(record.getParameter("fromUi")));
			break;
		case "ANTENNA_UNIT/tilt":
		case "ANTENNA_UNIT/calibrate":
			JSONObject unit = antennaUnit(record.getTarget());
			if (record.getParameter("tilt") != null) {
				unit.put("tilt", Double.parseDouble(record.getParameter("tilt")));
			}
			if (record.getParameter("configuration") != null) {
				unit.put("configuration", record.getParameter("configuration"));
			}
			logger.info("BTS " + address + ": antenna unit " + record.getTarget() + " " + record.getOperation()
					+ " done, tilt " + unit.optDouble("tilt"));
			connection.deliver(new StatusMessage(id, STATUS_DONE));
			connection.deliver(new ConfigUpdateMessage(0, 10, stateOf(unit).getDocumentElement().getChildNodes()));
			break;
		case "RAD/update":
			Map<String, String> pages = radPages.get(record.getTarget());
			if (pages == null) {
				logger.info("BTS " + address + ": no RAD address " + record.getTarget());
				connection.deliver(new StatusMessage(id, STATUS_UNKNOWN_OBJECT));
				break;
			}
			for (RamlParameter parameter : record.getParameters()) {
				pages.put(parameter.getName(), parameter.getValue());
			}
			logger.info("BTS " + address + ": RAD address " + record.getTarget() + " parameters " + pages);
			connection.deliver(new StatusMessage(id, STATUS_DONE));
			break;
		default:
			if (!address.equals(record.getTarget())) {
				connection.deliver(new FailureResponse(id, FAILURE_NOT_SERVED));
				break;
			}
			RamlRecord answer = new RamlRecord(record.getClassName(), "response", record.getVersion(),
					record.getParameters());
			answer.setTarget(record.getTarget());
			answerDocument(connection, id, RamlEncoder.encode(answer, record.getVersion()));
		}
	}

	/** Accepts or rejects a reset; a reset from the user interface restarts the BTS, which drops the connection. */
	private void reset(BtsConnection connection, int id, boolean fromUi) {
		if (!description.optBoolean("resetAccepted", true)) {
			logger.info("BTS " + address + ": reset rejected");
			connection.deliver(new ResponseMessage(id, false));
			return;
		}
		connection.deliver(new ResponseMessage(id, true));
		connection.deliver(new StatusMessage(id, STATUS_DONE));
		if (fromUi) {
			logger.info("BTS " + address + ": restarting");
			thread.schedule(connection::lose, RESTART_DELAY_MILLIS, TimeUnit.MILLISECONDS);
		}
	}

	private void answerDocument(BtsConnection connection, int id, String document) {
		connection.deliver(document == null ? new FailureResponse(id, FAILURE_NOT_SERVED)
				: new RamlResponse(id, document.getBytes(StandardCharsets.UTF_8)));
	}

	private JSONObject antennaUnit(String id) {
		JSONArray units = description.optJSONArray("antennaUnits");
		for (int i = 0; units != null && i < units.length(); i++) {
			if (String.valueOf(units.getJSONObject(i).getInt("id")).equals(id)) {
				return units.getJSONObject(i);
			}
		}
		return null;
	}

	/** The configuration as BtsConfig reads it. */
	private String configuration() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("configuration");
		root.setAttribute("productName", description.getString("productName"));
		root.setAttribute("transactionId", String.valueOf(description.optInt("transactionId")));
		document.appendChild(root);
		JSONArray units = description.optJSONArray("antennaUnits");
		for (int i = 0; units != null && i < units.length(); i++) {
			Element unit = document.createElement("antennaUnit");
			for (String name : new String[] { "id", "type", "linkState" }) {
				unit.setAttribute(name, String.valueOf(units.getJSONObject(i).opt(name)));
			}
			root.appendChild(unit);
		}
		return toXml(document);
	}

	/** The state of an antenna unit: one element of each of its values. */
	private static Document stateOf(JSONObject unit) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("antennaUnit");
		document.appendChild(root);
		for (String name : unit.keySet()) {
			Element value = document.createElement(name);
			value.setTextContent(String.valueOf(unit.get(name)));
			root.appendChild(value);
		}
		return document;
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String toXml(Document document) throws Exception {
		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(text));
		return text.toString();
	}
}
