/*
 * Tests SFPMonitorSingle end to end. Run by name on BTS 12, it writes a report file named 12 into
 * a directory named 12 under the working directory; the test reads that file and deletes both
 * afterwards. A second test expects 140 for BTS 13, and 150 when a run on BTS 12 is stopped from
 * another thread.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class SFPMonitorSingleTest {

	@Test
	public void theReportHoldsTheProductAndEachCableLink() throws Exception {
		File directory = new File("12");
		try {
			assertEquals(0, CoreAssetToolApplication.findTool("SFPMonitorSingle").execute(null, Options.of("", "12"))
					.getExitCode());
			String report = new String(Files.readAllBytes(new File(directory, "12").toPath()), StandardCharsets.UTF_8);
			// Each fragment is also the assertion message, so a failure names the text that was
			// not found.
			for (String text : new String[] { "Demo BTS 12", "<td>RF_1</td><td>SM_1</td>", "<td>optical</td>",
					"<td>6144</td>", "<td>1E-12</td>", "<td>LINE_CODE_VIOLATIONS</td><td>7</td>",
					"<td>Acme Optics</td><td>Bolt Photonics</td>", "<td>AC100001</td><td>BP200001</td>",
					"<td>RF_2</td><td>SM_2</td>", "BTS-12/RMOD-1/SFP-1" }) {
				assertTrue(text, report.contains(text));
			}
		} finally {
			for (File file : directory.listFiles()) {
				file.delete();
			}
			directory.delete();
		}
	}

	@Test
	public void noSfpDataIs140AndAForcedStopIs150() throws Exception {
		assertEquals(140, new SFPMonitorSingle().perform(null, new ToolArguments("13", "", ""), Options.of())
				.getExitCode());

		SFPMonitorSingle tool = new SFPMonitorSingle();
		CompletableFuture<OperationResult> run = CompletableFuture
				.supplyAsync(() -> tool.perform(null, new ToolArguments("12", "", ""), Options.of()));
		// The 300 ms pause only gives the run time to start; it doesn't wait for any signal from
		// it.
		Thread.sleep(300);
		// disconnect is called from the test thread while perform is still running on the pool
		// thread.
		tool.disconnect(null, true);
		assertEquals(150, run.get().getExitCode());
	}
}
