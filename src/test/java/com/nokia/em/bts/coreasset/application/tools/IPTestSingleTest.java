/*
 * Tests IPTestSingle on BTS 12, both through the application's lookup by tool name and by calling
 * perform directly. The checks cover the exit code of a normal run, a request carrying a property
 * value the BTS can't serve, a context holding nothing but a connection, and absent or non-numeric
 * options.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;

import org.junit.Test;

public class IPTestSingleTest {

	@Test
	public void theAnswerOfTheBtsIsJudgedByItsMarkers() {
		// Run by name through findTool and execute, the whole tool reports 89 for BTS 12.
		assertEquals(89, CoreAssetToolApplication.findTool("IPTestSingle").execute(null, Options.of("", "12"))
				.getExitCode());
	}

	@Test
	public void aRequestTheBtsCantServeIsAFailure() {
		// The extra option "property" with "=99" gives code 8.
		assertEquals(8, new IPTestSingle().perform(null, new ToolArguments("12", "", ""),
				Options.of("", "12", "property", "=99")).getExitCode());
	}

	@Test
	public void aRequestWithoutATargetIsNotSent() {
		ToolContext context = new ToolContext();
		// A bare ToolContext gets only the connection of a context opened by another IPTestSingle,
		// and still yields 89.
		context.setConnection(new IPTestSingle().createContext("12", "", "", null).getConnection());
		assertEquals(89, new IPTestSingle().perform(context, new ToolArguments("12", "", ""), Options.of("", "12"))
				.getExitCode());
	}

	@Test
	public void countAndSizeAreChecked() {
		ToolArguments bts = new ToolArguments("12", "", "");
		// No options and the non-number "x" both give 3.
		assertEquals(3, new IPTestSingle().perform(null, bts, Options.of()).getExitCode());
		assertEquals(3, new IPTestSingle().perform(null, bts, Options.of("", "x")).getExitCode());
	}
}
