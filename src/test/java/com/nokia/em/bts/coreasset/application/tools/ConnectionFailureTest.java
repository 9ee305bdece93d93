/*
 * Tests how tools end when the BTS can't be used: address 99 doesn't connect, and address 14
 * connects but is not compatible. In BtsConnection, an address that isn't listed leaves connected
 * false from the constructor. The second test subclasses CalibrateTiltSingle to capture the
 * context it opens, then checks that the tool's connection is closed after the failure.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConnectionFailureTest {

	@Test
	public void anUnlistedBtsIsSkippedAndAnIncompatibleOneFails() {
		// An unreachable BTS counts as skipped, with code 6, not as a failure.
		OperationResult unreachable = new SetTiltSingle().perform(null, new ToolArguments("99", "", ""),
				Options.of("", "99"));
		assertTrue(unreachable.isSkipped());
		assertEquals(6, unreachable.getExitCode());

		OperationResult incompatible = new IPTestSingle().perform(null, new ToolArguments("14", "", ""),
				Options.of("", "14"));
		// An incompatible BTS gives a run that is finished but unsuccessful, with code 5.
		assertFalse(incompatible.isSuccessful());
		assertTrue(incompatible.isFinished());
		assertEquals(5, incompatible.getExitCode());
	}

	@Test
	public void theConnectionThatACalibrationOpensToAnIncompatibleBtsIsClosed() {
		final List<ToolContext> opened = new ArrayList<ToolContext>();
		CalibrateTiltSingle calibrate = new CalibrateTiltSingle() {
			@Override
			protected ToolContext createContext(String address, String segment, String parameters,
					Map<String, String> properties) {
				// Keeps the context made by super and returns the first one captured, so a second
				// call would reuse that context.
				opened.add(super.createContext(address, segment, parameters, properties));
				return opened.get(0);
			}
		};
		assertEquals(5, calibrate.perform(null, new ToolArguments("14", "", ""), Options.of("", "14")).getExitCode());
		// In BtsConnection only disconnect or lose set connected to false, so false here shows the
		// opened connection was closed.
		assertFalse(opened.get(0).getConnection().isBTSConnected());
	}
}
