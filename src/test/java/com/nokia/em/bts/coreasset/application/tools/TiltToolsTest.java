package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.message.ConfigUpdateMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class TiltToolsTest {

	/** The values of the state notifications a connection gets. */
	private static List<String> stateNotifications(ToolContext context) {
		final List<String> states = new ArrayList<String>();
		context.getConnection().subscribeNotification((BtsMessage message) -> {
			if (message instanceof ConfigUpdateMessage && ((ConfigUpdateMessage) message).getMessageType() == 10) {
				NodeList nodes = ((ConfigUpdateMessage) message).getNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					states.add(nodes.item(i).getNodeName() + "=" + nodes.item(i).getTextContent());
				}
			}
		});
		return states;
	}

	@Test
	public void setTiltTiltsTheUnitAndWaitsForTheStateInVain() {
		assertEquals(94, CoreAssetToolApplication.findTool("SetTiltSingle")
				.execute(null, Options.of("", "12", "additionalTimeout", "-59000")).getExitCode());

		SetTiltSingle tool = new SetTiltSingle();
		ToolContext context = tool.createContext("12", "", "", null);
		List<String> states = stateNotifications(context);
		OperationResult result = tool.perform(context, new ToolArguments("12", "", ""),
				Options.of("", "12", "additionalTimeout", "-59000"));
		assertEquals(94, result.getExitCode());
		assertTrue(states.contains("tilt=12.0"));
		assertEquals("Demo BTS 12, transaction 7, antenna units 12 3", result.getConfigurationInfo());
	}

	@Test
	public void setTiltCountsAMissingUnitOrAnotherLinkStateAsNotDone() {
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
		assertTrue(states.contains("id=12"));

		ToolArguments bts = new ToolArguments("12", "", "");
		assertEquals(3, new CalibrateTiltSingle().perform(null, bts, Options.of("", "x")).getExitCode());
		assertEquals(95, new CalibrateTiltSingle().perform(null, bts, Options.of("", "3")).getExitCode());
	}
}
