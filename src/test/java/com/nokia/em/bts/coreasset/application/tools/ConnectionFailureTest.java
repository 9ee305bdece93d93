package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;

import org.junit.Test;

public class ConnectionFailureTest {

	@Test
	public void anUnlistedBtsIsSkippedAndAnIncompatibleOneFails() {
		OperationResult unreachable = new SetTiltSingle().perform(null, new ToolArguments("99", "", ""),
				Options.of("", "99"));
		assertTrue(unreachable.isSkipped());
		assertEquals(6, unreachable.getExitCode());

		OperationResult incompatible = new IPTestSingle().perform(null, new ToolArguments("14", "", ""),
				Options.of("", "14"));
		assertFalse(incompatible.isSuccessful());
		assertTrue(incompatible.isFinished());
		assertEquals(5, incompatible.getExitCode());
	}
}
