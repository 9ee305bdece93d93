/*
 * Tests ToolImpl, the batch runner behind the tools that CoreAssetToolApplication finds by name.
 * The checks cover its counts of targets, successes, failures and skips, the report it writes, the
 * code when no worker can be made, and how readLines filters a target file. TemporaryFolder gives
 * each test a fresh directory that JUnit deletes afterwards.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void batchRunCountsTheTargetAndReturnsTheToolsCode() {
		ToolImpl tool = CoreAssetToolApplication.findTool("ChangeRADParamsSingle");
		OperationResult result = tool.execute(null, Options.of("", "12"));
		assertEquals(0, result.getExitCode());
		// One target, 12, gives a target count of 1, one success, and no failures or skips.
		assertEquals(1, tool.initialTargetCount);
		assertEquals(1, tool.successCount);
		assertEquals(0, tool.failureCount + tool.skippedCount);
	}

	@Test
	public void runOnAnOpenBtsWritesTheReportIntoTheToolsDirectory() throws Exception {
		ToolContext context = new ResetSingle().createContext("12", "", "", null);
		ToolImpl tool = CoreAssetToolApplication.findTool("ResetSingle");
		// baseDir points into the temporary folder, so the report "12ResetSingle" (address plus
		// tool name) is written there.
		tool.baseDir = folder.getRoot().getPath();
		assertEquals(0, tool.execute(context, new ArgumentMap()).getExitCode());
		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "12ResetSingle").toPath());
		assertTrue(lines.get(0).trim().equals("12"));
		// The count row reads 1 1 0 0 0 for one target that succeeded.
		assertTrue(lines.contains("  1  1  0  0  0"));
	}

	@Test(timeout = 30000)
	public void aWorkerThatCantBeMadeEndsTheRunWithCode7() {
		// createWorker always throws, and the run must end with 7 within the 30 s limit rather
		// than hang.
		ToolImpl tool = new WorkerTool("SetTiltSingle", SetTiltSingle::new) {
			@Override
			protected ToolBase createWorker() {
				throw new IllegalStateException("no worker");
			}
		};
		assertEquals(7, tool.execute(null, Options.of("", "1")).getExitCode());
	}

	@Test
	public void noTargetIsError3AndTheReportShowsZeroTargets() throws Exception {
		ToolImpl tool = CoreAssetToolApplication.findTool("SetTiltSingle");
		File report = new File("SetTiltSingle");
		try {
			// With no target the code is 3, and the report "SetTiltSingle" lands in the working
			// directory, so it is deleted in finally.
			assertEquals(3, tool.execute(null, new ArgumentMap()).getExitCode());
			assertTrue(Files.readAllLines(report.toPath()).contains("  0  0  0  0  0"));
		} finally {
			report.delete();
		}
	}

	@Test
	public void readLinesLeavesOutBlankAndSkippedLines() throws Exception {
		File list = folder.newFile("targets");
		// Blank lines and lines starting with # are dropped and the rest are trimmed: "  13
		// segment  " becomes "13 segment", and "#14" is dropped even with no space after the #.
		Files.write(list.toPath(), Arrays.asList("12", "", "# a comment", "  13 segment  ", "#14"));
		assertEquals(Arrays.asList("12", "13 segment"), ToolImpl.readLines(list.getPath()));
	}
}
