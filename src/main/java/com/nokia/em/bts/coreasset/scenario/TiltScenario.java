/*
 * Turns tool actions into RAML requests over one BtsConnection. Each Request owns a scenario id,
 * subscribes itself before sending its encoded record, and passes each answer of its scenario to a
 * handler predicate; true from the handler unsubscribes and deletes the scenario. The factory
 * methods differ in record class, operation, parameters and how the handler maps answers to
 * listener calls. readConfiguration and readRamlData instead block in request for a single answer.
 */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.application.util.RamlEncoder;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.configuration.BtsConfig;
import com.nokia.em.bts.coreasset.message.StatusMessage;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaListenerBase;
import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringEvent;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringTest;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsRequest;
import com.nokia.em.bts.rp.master.message.FailureResponse;
import com.nokia.em.bts.rp.master.message.RamlResponse;
import com.nokia.em.bts.rp.master.message.ResponseMessage;
import com.nokia.em.bts.rp.master.tool.PayloadDecoder;
import com.nokia.em.poseidon.frameworks.raml.RamlParameter;
import com.nokia.em.poseidon.frameworks.raml.RamlRecord;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The scenarios of the tools. Each request goes to the BTS as a RAML record
 * on a scenario of its own; the BTS's answers call the listener back on the
 * BTS's thread.
 */
public class TiltScenario implements ScenarioRunner {

	private static final String VERSION = "2.0";
	/**
	 * Status that marks success; other statuses mean failure or progress, depending on the
	 * handler.
	 */
	private static final int STATUS_DONE = 36;
	private static final int DEFAULT_RAD_MODE = 1;

	private final BtsConnection connection;

	public TiltScenario(BtsConnection connection) {
		this.connection = connection;
	}

	/**
	 * A request to the BTS. Its handler is given each answer and tells when
	 * the request has ended.
	 */
	public class Request implements BtsNotificationListener {
		/**
		 * Created together with the Request, so each Request has a scenario of its own; released
		 * in btsNotificationReceived.
		 */
		private final int scenarioId = connection.createScenario();
		private final RamlRecord record;
		private final Predicate<BtsMessage> handler;

		/**
		 * A null target, as in the BTS-wide requests, makes RamlEncoder write an empty distName.
		 */
		Request(String className, String operation, String target, Predicate<BtsMessage> handler) {
			record = new RamlRecord(className, operation, VERSION, null);
			record.setTarget(target);
			this.handler = handler;
		}

		/**
		 * Values go through String.valueOf, so a null becomes "null"; returns this for chaining.
		 */
		Request with(String name, Object value) {
			record.addParameter(new RamlParameter(name, String.valueOf(value)));
			return this;
		}

		/**
		 * Subscribes first, so even an immediate answer reaches btsNotificationReceived.
		 */
		public void send() {
			connection.subscribeNotification(this);
			connection.sendToBTS(new BtsRequest(scenarioId, RamlEncoder.encode(record, VERSION)));
		}

		/**
		 * Reuses this scenario, so answers to the stop record still reach this handler while it
		 * stays subscribed.
		 */
		void stop() {
			RamlRecord stop = new RamlRecord(record.getClassName(), "stop", VERSION, null);
			stop.setTarget(record.getTarget());
			connection.sendToBTS(new BtsRequest(scenarioId, RamlEncoder.encode(stop, VERSION)));
		}

		@Override
		public void btsNotificationReceived(BtsMessage message) {
			// Messages of other scenarios are ignored; true from the handler ends the request.
			if (message.getScenarioId() == scenarioId && handler.test(message)) {
				connection.unsubscribeNotification(this);
				connection.deleteScenario(scenarioId);
			}
		}
	}

	/** The status of a StatusMessage, the reason of a FailureResponse, or null for another answer. */
	private static Integer statusOf(BtsMessage message) {
		if (message instanceof StatusMessage) {
			return ((StatusMessage) message).getStatus();
		}
		return message instanceof FailureResponse ? ((FailureResponse) message).getReason() : null;
	}

	public Request createTiltRequest(final AntennaListenerBase listener, int unitId, Float tilt, Byte[] configData) {
		Request request = new Request("ANTENNA_UNIT", "tilt", String.valueOf(unitId), message -> {
			Integer status = statusOf(message);
			// The null check comes before unboxing; e.g. 36 calls onTiltCompleted, a reason of 5
			// calls onTiltFailed(5), and both end the request.
			if (status != null && status == STATUS_DONE) {
				listener.onTiltCompleted();
			} else if (status != null) {
				listener.onTiltFailed(status);
			}
			return status != null;
		});
		if (tilt != null) {
			request.with("tilt", tilt);
		}
		if (configData != null) {
			StringBuilder hex = new StringBuilder();
			for (Byte b : configData) {
				// Two lowercase hex digits per byte, e.g. {1, -1} gives "01ff".
				hex.append(String.format("%02x", b));
			}
			request.with("configuration", hex);
		}
		return request;
	}

	/**
	 * Like the tilt request, with operation calibrate and the calibration type as parameter.
	 */
	public Request createCalibration(final AntennaListenerBase listener, int unitId, int calibrationType) {
		return new Request("ANTENNA_UNIT", "calibrate", String.valueOf(unitId), message -> {
			Integer status = statusOf(message);
			if (status != null && status == STATUS_DONE) {
				listener.onCalibrationDone();
			} else if (status != null) {
				listener.onCalibrationFailed(status);
			}
			return status != null;
		}).with("type", calibrationType);
	}

	/** Sends RAD parameter pages (page number to capacity) to a RAD address. */
	public ScenarioExecution prepare(
			final com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener listener, String address,
			int mode, Map<Long, Long> pages) {
		// Every status or reason, STATUS_DONE included, goes to onStatus and ends the request.
		Request request = new Request("RAD", "update", address, message -> {
			Integer status = statusOf(message);
			if (status != null) {
				listener.onStatus(status);
			}
			return status != null;
		}).with("mode", mode);
		// One parameter per entry, e.g. page 3 with capacity 100 gives page3 = 100, in the map's
		// iteration order.
		for (Map.Entry<Long, Long> page : pages.entrySet()) {
			request.with("page" + page.getKey(), page.getValue());
		}
		return new ScenarioExecution(request);
	}

	public ScenarioExecution prepareDefault(
			com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener listener, String address) {
		return prepare(listener, address, DEFAULT_RAD_MODE, Collections.<Long, Long>emptyMap());
	}

	public Runnable prepare(ScenarioListener listener, boolean manualAdjust) {
		return reset(listener, manualAdjust, false);
	}

	/** A reset as from the user interface: the BTS restarts, so the connection is lost. */
	public Runnable prepareFromUi(ScenarioListener listener, boolean manualAdjust) {
		return reset(listener, manualAdjust, true);
	}

	private Runnable reset(final ScenarioListener listener, boolean manualAdjust, boolean fromUi) {
		Request request = new Request("BTS", "reset", null, message -> {
			Integer status = statusOf(message);
			// Checked in order: a rejection calls rejected with the scenario id, a failure calls
			// failed, STATUS_DONE calls completed; these end the request, and any other status
			// only reports progress.
			if (message instanceof ResponseMessage && !((ResponseMessage) message).isAccepted()) {
				listener.rejected(message.getScenarioId());
				return true;
			} else if (message instanceof FailureResponse) {
				listener.failed(status);
				return true;
			} else if (status != null && status == STATUS_DONE) {
				listener.completed();
				return true;
			} else if (status != null) {
				listener.statusChanged(status);
			}
			return false;
		}).with("manualAdjust", manualAdjust).with("fromUi", fromUi);
		// Nothing is sent until the caller runs the returned Runnable, but the scenario already
		// exists from this call.
		return request::send;
	}

	@Override
	public ScenarioExecution createExecution(final SfpDataMonitoringTest test) {
		// An accepted response starts the test and each RamlResponse payload is parsed into an
		// event, keeping the scenario open; a rejection, failure or final status ends it.
		return new ScenarioExecution(new Request("BTS", "sfpMonitoring", null, message -> {
			if (message instanceof ResponseMessage) {
				if (((ResponseMessage) message).isAccepted()) {
					test.onStart();
					return false;
				}
				test.onAbort(message.getScenarioId());
			} else if (message instanceof RamlResponse) {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					test.onDataReceived(new SfpDataMonitoringEvent(factory.newDocumentBuilder()
							.parse(new ByteArrayInputStream(((RamlResponse) message).getPayload()))
							.getDocumentElement()));
				} catch (Exception e) {
					// An unreadable payload is logged and skipped; monitoring goes on.
					ToolLogger.error("Unreadable SFP data", e);
				}
				return false;
			} else if (message instanceof FailureResponse) {
				test.onError(statusOf(message));
			} else if (statusOf(message) == null) {
				return false;
			} else {
				test.onFinish();
			}
			return true;
		}));
	}

	/** The configuration of the BTS, or null when it sends none within the timeout. */
	public BtsConfig readConfiguration(long timeoutMillis) {
		// A timeout or non-RAML answer gives null without parsing; a parse error is logged and
		// gives null.
		String xml = request("configuration", timeoutMillis);
		try {
			return xml == null ? null : BtsConfig.parse(xml);
		} catch (Exception e) {
			ToolLogger.error("Unreadable BTS configuration", e);
			return null;
		}
	}

	@Override
	public String readRamlData(long timeoutMillis) {
		return request("ramlData", timeoutMillis);
	}

	/** Asks the BTS for a document and waits for it. */
	private String request(String operation, long timeoutMillis) {
		int scenarioId = connection.createScenario();
		RamlRecord record = new RamlRecord("BTS", operation, VERSION, null);
		connection.sendToBTS(new BtsRequest(scenarioId, RamlEncoder.encode(record, VERSION)));
		// Waits for this scenario's answer only, with timeoutMillis as the limit.
		BtsMessage answer = connection.receiveFromBTS(scenarioId, timeoutMillis);
		connection.deleteScenario(scenarioId);
		// Only a RamlResponse yields text; any other answer or none gives null.
		return answer instanceof RamlResponse ? PayloadDecoder.decode(((RamlResponse) answer).getPayload()) : null;
	}
}
