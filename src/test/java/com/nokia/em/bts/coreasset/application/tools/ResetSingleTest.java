/*
 * Tests the failure paths of ResetSingle, each expecting exit code 69. BTS 13 rejects the reset
 * whether the context is opened beforehand or left to perform. A reset on BTS 12 fails when the
 * calling thread is interrupted.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.poseidon.util.ArgumentMap;

import org.junit.Test;

public class ResetSingleTest {

	@Test
	public void aRejectedResetFails() {
		ResetSingle tool = new ResetSingle();
		OperationResult result = tool.perform(tool.createContext("13", "", "", null), new ToolArguments("13", "", ""),
				new ArgumentMap());
		assertFalse(result.isSuccessful());
		assertEquals(69, result.getExitCode());
		assertEquals(69, new ResetSingle().perform(null, new ToolArguments("13", "", ""), Options.of("", "13"))
				.getExitCode());
	}

	@Test
	public void aResetWhoseAnswerCantBeAwaitedFails() {
		ResetSingle tool = new ResetSingle();
		ToolContext context = tool.createContext("12", "", "", null);
		// With the flag set, the poll in receiveFromBTS throws InterruptedException at once and
		// gets null back, as if no answer came in time.
		Thread.currentThread().interrupt();
		try {
			assertEquals(69, tool.perform(context, new ToolArguments("12", "", ""), new ArgumentMap()).getExitCode());
		} finally {
			// Thread.interrupted clears the flag so it doesn't reach later tests on this thread.
			Thread.interrupted();
		}
	}
}
