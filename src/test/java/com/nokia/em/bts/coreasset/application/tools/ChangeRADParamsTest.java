/*
 * Tests ChangeRADParamsSingle against BTS addresses 12 and 13, the option checks it makes before
 * connecting, and the mapping from each BTS status to a result code. RadStatusListener writes that
 * code into a RADParamResults. Options.of builds the option map from name/value pairs, all of them
 * here under the empty name.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;

import org.junit.Test;

public class ChangeRADParamsTest {

	@Test
	public void pagesGoToTheirRadAddress() {
		OperationResult result = new ChangeRADParamsSingle().perform(null,
				new ToolArguments("12", "", ""), Options.of("", "12"));
		assertTrue(result.isSuccessful());

		OperationResult unknownAddress = new ChangeRADParamsSingle().perform(null, new ToolArguments("13", "", ""),
				Options.of("", "13"));
		// Address 13 gives code 65 rather than success.
		assertEquals(65, unknownAddress.getExitCode());
	}

	@Test
	public void entriesAreCheckedBeforeConnecting() {
		ToolArguments nowhere = new ToolArguments("99", "", "");
		// Address 99 doesn't connect, and elsewhere it is expected to give code 6. Getting 3 for
		// no options, and 64 for "x1" or 1234, therefore shows the options are checked first.
		assertEquals(3, new ChangeRADParamsSingle().perform(null, nowhere, Options.of()).getExitCode());
		assertEquals(64, new ChangeRADParamsSingle().perform(null, nowhere, Options.of("", "x1")).getExitCode());
		assertEquals(64, new ChangeRADParamsSingle().perform(null, nowhere, Options.of("", "1234")).getExitCode());
	}

	@Test
	public void eachStatusOfTheBtsBecomesTheAddressResult() {
		ChangeRADParamsSingle tool = new ChangeRADParamsSingle();
		// currentAddress is set to match the address passed to each listener below.
		tool.currentAddress = "2";
		// Status 36 maps to code 0, 68 to 8, and both 86 and 1 to 65; success is expected exactly
		// when the code is 0.
		int[][] statusAndCode = { { 36, 0 }, { 68, 8 }, { 86, 65 }, { 1, 65 } };
		for (int[] expected : statusAndCode) {
			RADParamResults results = new RADParamResults();
			// Each status gets a fresh results object, so one outcome can't carry over to the
			// next.
			new RadStatusListener(tool, "2", results).onStatus(expected[0]);
			assertEquals(expected[1], results.getExitCode());
			assertEquals(expected[1] == 0, results.isSuccessful());
		}
	}
}
