/*
 * Tests SetTiltSingle, CalibrateTiltSingle and ConfigureTiltSingle on BTS 12 and 13. The
 * stateNotifications helper records the nodes of each type-10 ConfigUpdateMessage a connection
 * gets. The unanswered helper builds a context whose connection discards every request, yet
 * carries a configuration read over a working connection. Negative additionalTimeout values
 * shorten the waits. The interrupt tests expect code 94 and the thread's interrupt flag still set
 * afterwards.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.message.ConfigUpdateMessage;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class TiltToolsTest {

	/** The values of the state notifications a connection gets. */
	private static List<String> stateNotifications(ToolContext context) {
		final List<String> states = new ArrayList<String>();
		// deliver calls this listener for every message from the BTS, on whichever thread delivers
		// it.
		context.getConnection().subscribeNotification((BtsMessage message) -> {
			if (message instanceof ConfigUpdateMessage && ((ConfigUpdateMessage) message).getMessageType() == 10) {
				NodeList nodes = ((ConfigUpdateMessage) message).getNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					// Each node is recorded as its name, an equals sign and its text, for example
					// "tilt=12.0".
					states.add(nodes.item(i).getNodeName() + "=" + nodes.item(i).getTextContent());
				}
			}
		});
		return states;
	}

	/** BTS 12 with its configuration read, on a connection whose requests the BTS never gets. */
	private static ToolContext unanswered(ToolBase tool) {
		// With sendToBTS empty, no request reaches the BTS, so every wait for an answer runs to
		// its timeout. Address 12 is listed, so the constructor still leaves the connection
		// connected.
		ToolContext context = new ToolContext("12", "", "", null, new BtsConnection("12", "", "") {
			@Override
			public void sendToBTS(BtsMessage message) {
			}
		});
		// A working context is opened only to copy its configuration. Its connection is then
		// disconnected so deliver drops anything sent to it later.
		ToolContext open = tool.createContext("12", "", "", null);
		context.setConfig(open.getConfig());
		open.getConnection().disconnect();
		return context;
	}

	@Test(timeout = 20000)
	public void aTiltOrCalibrationThatTheBtsNeverAnswersFailsAfterItsTimeouts() {
		ToolArguments bts = new ToolArguments("12", "", "");
		SetTiltSingle setTilt = new SetTiltSingle();
		// A 500 ms response timeout plus the negative additional timeout keep the run inside the
		// test's 20000 ms limit.
		assertEquals(94, setTilt.perform(unanswered(setTilt), bts,
				Options.of("", "12", "responseTimeout", "500", "additionalTimeout", "-59000")).getExitCode());
		CalibrateTiltSingle calibrate = new CalibrateTiltSingle();
		// Calibration needs -239000, where a tilt needs -59000.
		assertEquals(94, calibrate.perform(unanswered(calibrate), bts,
				Options.of("", "12", "responseTimeout", "500", "additionalTimeout", "-239000")).getExitCode());
	}

	@Test(timeout = 20000)
	public void aTiltOrCalibrationWhoseCallerIsInterruptedFailsAndKeepsTheInterrupt() {
		ToolArguments bts = new ToolArguments("12", "", "");
		SetTiltSingle setTilt = new SetTiltSingle();
		ToolContext tiltContext = setTilt.createContext("12", "", "", null);
		Thread.currentThread().interrupt();
		assertEquals(94, setTilt.perform(tiltContext, bts, Options.of("", "12", "additionalTimeout", "-59000"))
				.getExitCode());
		// Thread.interrupted checks the flag and clears it, so the calibration part starts clean.
		assertTrue(Thread.interrupted());

		CalibrateTiltSingle calibrate = new CalibrateTiltSingle();
		ToolContext calibrationContext = calibrate.createContext("12", "", "", null);
		Thread.currentThread().interrupt();
		assertEquals(94, calibrate.perform(calibrationContext, bts,
				Options.of("", "12", "additionalTimeout", "-239000")).getExitCode());
		assertTrue(Thread.interrupted());
	}

	@Test
	public void setTiltTiltsTheUnitAndWaitsForTheStateInVain() {
		// Run by name through findTool, SetTiltSingle on 12 also ends with 94.
		assertEquals(94, CoreAssetToolApplication.findTool("SetTiltSingle")
				.execute(null, Options.of("", "12", "additionalTimeout", "-59000")).getExitCode());

		SetTiltSingle tool = new SetTiltSingle();
		ToolContext context = tool.createContext("12", "", "", null);
		List<String> states = stateNotifications(context);
		OperationResult result = tool.perform(context, new ToolArguments("12", "", ""),
				Options.of("", "12", "additionalTimeout", "-59000"));
		assertEquals(94, result.getExitCode());
		// The tilt state arrives as a notification, yet the run still ends with 94.
		assertTrue(states.contains("tilt=12.0"));
	}

	@Test
	public void setTiltCountsAMissingUnitOrAnotherLinkStateAsNotDone() {
		// Option value 5 for BTS 12 gives 94 with the message "12: 01".
		OperationResult noUnit = new SetTiltSingle().perform(null, new ToolArguments("12", "", ""), Options.of("", "5"));
		assertEquals(94, noUnit.getExitCode());
		assertEquals("12: 01", noUnit.getMessage());
		OperationResult otherState = new SetTiltSingle().perform(null, new ToolArguments("13", "", ""),
				Options.of("", "13"));
		assertEquals(94, otherState.getExitCode());
	}

	@Test
	public void configureTiltNeedsAFileOrATilt() {
		ToolArguments bts = new ToolArguments("12", "", "");
		// No options gives 3, and a file name that doesn't exist gives 93.
		assertEquals(3, new ConfigureTiltSingle().perform(null, bts, Options.of()).getExitCode());
		assertEquals(93, new ConfigureTiltSingle().perform(null, bts, Options.of("", "no such file")).getExitCode());
	}

	@Test
	public void calibrationOfTheMatchingUnits() {
		CalibrateTiltSingle tool = new CalibrateTiltSingle();
		ToolContext context = tool.createContext("12", "", "", null);
		List<String> states = stateNotifications(context);
		assertEquals(94, tool.perform(context, new ToolArguments("12", "", ""),
				Options.of("", "12", "additionalTimeout", "-239000")).getExitCode());
		// The calibration's state notification carries id=12.
		assertTrue(states.contains("id=12"));

		ToolArguments bts = new ToolArguments("12", "", "");
		// The non-number "x" gives 3, and "3" gives 95.
		assertEquals(3, new CalibrateTiltSingle().perform(null, bts, Options.of("", "x")).getExitCode());
		assertEquals(95, new CalibrateTiltSingle().perform(null, bts, Options.of("", "3")).getExitCode());
	}
}
