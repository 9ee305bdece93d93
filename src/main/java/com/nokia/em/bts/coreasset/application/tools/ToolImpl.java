/*
 * Runs one tool operation over one or many targets at once and reports the outcome. execute reads
 * the options and builds the target list, either from a given context or from a device option or
 * list file. It then starts a ToolWorker thread for each target that has attempts left and is not
 * in progress, no more than maxConcurrent at a time, and passes over the list again until workers
 * have brought targetCount to zero. Workers update runningCount and the outcome counters under
 * countLock, targetCount under retryLock, and exitCode directly. execute then waits for
 * runningCount to reach zero, writes a report of the target, timing and counters unless output is
 * suppressed, and returns a BatchOperationResult.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.bts.coreasset.application.util.TimeFormat;
import com.nokia.em.bts.coreasset.application.util.TextTable;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the names, the summary, the per-target ToolBase factory and result handling,
 * while this class drives the batch and keeps its counters.
 */
public abstract class ToolImpl {

	/**
	 * Option keys, log fragments and report labels are built by decode when the class loads.
	 */
	private static final String OPTION_CONFIRM = decode("");
	private static final String LOG_TARGETS_PREFIX = decode("");
	private static final String DESCRIPTION_SEPARATOR = decode("");
	private static final String LOG_DEVICE_PREFIX = decode("");
	private static final String LOG_RUNNING_PREFIX = decode("");
	private static final String OPTION_SUPPRESS_OUTPUT = decode("");
	private static final String LOG_MEMORY_SUFFIX = decode("");
	private static final String LOG_MEMORY_PREFIX = decode("");
	private static final String RESULT_FAILED = decode("");
	private static final String RESULT_SKIPPED = decode("");
	private static final String RESULT_DEFAULT = decode("");
	private static final String HEADER_SUCCESS = decode("");
	private static final String HEADER_FAILED = decode("");
	private static final String HEADER_SKIPPED = decode("");
	private static final String HEADER_REMAINING = decode("");
	private static final String HEADER_TOTAL = decode("");
	private static final String TARGET_OPTION_PREFIX = decode("");
	private static final String TARGET_DEVICE_PREFIX = decode("");
	private static final String TARGET_NONE = decode("");
	private static final String TARGET_FILE_ERROR_PREFIX = decode("");
	private static final String NO_TARGETS_MESSAGE = decode("");
	private static final String OPTION_DEVICE = decode("");
	private static final String TARGET_FILE_ERROR_SEPARATOR = decode("");
	private static final String OPTION_DEVICE_LIST_FILE = decode("");
	private static final String OPTION_OUTPUT_DIR = decode("");
	private static final String OPTION_THREADS = decode("");
	private static final String OPTION_RETRIES = decode("");
	private static final String HEADER_END_TIME = decode("");
	private static final String HEADER_DURATION = decode("");
	private static final String HEADER_START_TIME = decode("");
	private static final String RESULT_TITLE_SUFFIX = decode("");
	private static final String EXIT_CODE_PREFIX = decode("");
	private static final String REPORT_WRITE_ERROR = decode("");
	private static final String REPORT_NAME_SEPARATOR = decode("");
	private static final String REPORT_NAME_EXTENSION = decode("");
	private static final String REPORT_DATE_PATTERN = decode("");

	protected static final String settingA = decode("");
	protected static final String settingB = decode("");
	protected static final String settingC = decode("");
	protected static final String settingD = decode("");
	private static final String EMPTY = "";
	/** Lines of target and list files that start with it are left out. */
	private static final String SKIP_PREFIX = "#";
	protected static final String settingG = decode("");
	protected static final String settingH = decode("");
	protected static final String settingI = decode("");
	protected static final String settingJ = decode("");
	protected static final String settingK = decode("");
	protected static final String settingL = decode("");
	protected static final String settingM = decode("");
	protected static final String settingN = decode("");
	protected static final String settingO = decode("");
	protected static final String settingP = decode("");
	protected static final String settingQ = decode("");
	protected static final String settingR = decode("");
	private static final String settingS = decode("");
	private static final String settingT = decode("");

	protected int activeCount = 0;
	/**
	 * Counter of running workers, who are not finished yet.
	 */
	protected int runningCount = 0;
	/**
	 * Variable for keeping site(BTS) what still need some work.
	 */
	protected int targetCount = 0;
	/**
	 * Target count at the start, kept fixed while targetCount goes down; the counter table and
	 * batchExitCode read it.
	 */
	protected int initialTargetCount;
	/**
	 * Maximum amount of concurrent connections to BTS.
	 */
	protected int maxConcurrent = 10;
	/**
	 * Outcome counters, raised by workers under countLock; the report's remaining column is
	 * initialTargetCount minus these three.
	 */
	protected int successCount = 0;
	protected int failureCount = 0;
	protected int skippedCount = 0;
	protected Date startTime;
	protected Date endTime;

	protected static final String lineSeparator = System.lineSeparator();
	protected static final String fileSeparator = File.separator;
	protected static final String tabString = "\t";
	private static final String settingBigH = decode("");
	protected static final String settingI2 = decode("");
	protected static final String settingJ2 = decode("");
	protected static final String settingK2 = decode("");
	private static final long BYTES_PER_MEGABYTE = 1048576L;

	/**
	 * Formats the timestamp in report file names.
	 */
	protected static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			REPORT_DATE_PATTERN);

	protected boolean enabled = false;

	protected int timeoutMillis = 60000;

	protected String baseDir = null;

	/**
	 * Pool of ToolBase instances reused across targets; workers lock on this list to pick one or
	 * add one.
	 */
	protected List<ToolBase> workers = new ArrayList<ToolBase>();

	/**
	 * Attempt limit per target; a worker also sets a target's attempts to this value to mark it
	 * done, which is what lets targetCount drop.
	 */
	int maxRetries = 3; // default to 3 retries
	/**
	 * Set to 3 by getTargets when no target can be read, and by workers through batchExitCode.
	 */
	int exitCode = 0;

	/**
	 * countLock guards runningCount and the outcome counters; retryLock guards targetCount.
	 */
	Object countLock = new Object();
	Object retryLock = new Object();

	/** Reverses the XOR scrambling of the string constants. */
	private static String decode(String scrambled) {
		// Each character is XORed with one of five keys chosen by its index modulo 5, so the key
		// sequence repeats every five characters and applying it twice gives back the input; the
		// result is interned.
		char[] code = scrambled.toCharArray();
		for (int i = 0; i < code.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 125;
				break;
			default:
				key = 99;
				break;
			}
			code[i] = (char) (code[i] ^ key);
		}
		return new String(code).intern();
	}

	public ToolImpl(String baseDir) {
		this.baseDir = baseDir;
	}

	public abstract String getName();

	public abstract String getDescription();

	public abstract String getLogPrefix();

	public abstract String getSummary();

	public abstract String getMessage();

	protected abstract ToolBase createWorker();

	protected abstract void handleResult(OperationResult result);

	/**
	 * A device option wins over a list file; with neither, or when the file can't be read, an
	 * empty list is returned and exitCode becomes 3, so execute starts no workers.
	 */
	protected List<ToolArguments> getTargets(ArgumentMap args) {
		// read the list of targets
		List<ToolArguments> targets = new ArrayList<ToolArguments>();
		String device = args.getValue(OPTION_DEVICE);
		String deviceListFile = args.getValue(OPTION_DEVICE_LIST_FILE);

		if (device != null) {
			// A device given as an option has an empty segment and empty parameters.
			targets.add(new ToolArguments(device, EMPTY, EMPTY));
		} else if (deviceListFile != null) {
			try {
				targets = readTargetFile(deviceListFile);
			} catch (Exception e) {
				ToolLogger.error(TARGET_FILE_ERROR_PREFIX
						+ deviceListFile + TARGET_FILE_ERROR_SEPARATOR
						+ e.getMessage(), e);
				exitCode = 3;
				return new ArrayList<ToolArguments>();
			}
		} else {
			ToolLogger.error(NO_TARGETS_MESSAGE);
			exitCode = 3;
			return new ArrayList<ToolArguments>();
		}

		return targets;
	}

	/**
	 * Options override the defaults; a non-numeric thread or retry count makes Integer.parseInt
	 * throw NumberFormatException out of execute.
	 */
	protected void readOptions(ArgumentMap args) {
		String outputDir = args.getValue(OPTION_OUTPUT_DIR);
		if (outputDir != null) {
			baseDir = outputDir;
		}

		// maximum number of concurrent connections
		String numThreads = args.getValue(OPTION_THREADS);
		if (numThreads != null) {
			// Expected to be at least 1: with 0 the slot wait in execute holds as long as any
			// target remains.
			maxConcurrent = Integer.parseInt(numThreads);
		}

		String retries = args.getValue(OPTION_RETRIES);
		if (retries != null) {
			maxRetries = Integer.parseInt(retries);
		}
	}

	/**
	 * Runs the batch on the calling thread and returns only after runningCount has dropped to
	 * zero.
	 */
	public OperationResult execute(ToolContext connectionInfo, ArgumentMap args) {
		readOptions(args);

		ToolLogger.info(getName() + DESCRIPTION_SEPARATOR
				+ getDescription());

		List<ToolArguments> targets = new ArrayList<ToolArguments>();
		// single user operation
		if (connectionInfo != null) {
			targets.add(new ToolArguments(connectionInfo.getAddress(), connectionInfo
					.getSegment(), connectionInfo.getParameters()));
		} else {
			targets = getTargets(args);
		}
		// targetCount drops only when a worker ends a target whose attempts reached maxRetries, so
		// the loop below keeps passing over the list until each target is done.
		targetCount = targets.size();
		initialTargetCount = targetCount;
		startTime = new Date();
		// Example with maxRetries 3: a target whose worker throws each time gets attempts 1, 2 and
		// 3 over three passes; after the third, its worker takes it off targetCount.
		while (targetCount > 0) {
			for (Iterator<ToolArguments> it = targets.iterator(); it.hasNext();) {
				ToolArguments btsInformation = it.next();

				// wait until a connection slot is free
				while (targetCount > 0
						&& (runningCount > maxConcurrent - 1 || runningCount == targetCount)) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				Logger.getLogger(this.getClass()).debug(
						LOG_TARGETS_PREFIX + targetCount + LOG_RUNNING_PREFIX
								+ runningCount + LOG_DEVICE_PREFIX
								+ btsInformation.getAddress());
				Logger
						.getLogger(this.getClass())
						.debug(
								LOG_MEMORY_PREFIX
										+ (Runtime.getRuntime()
												.totalMemory() / BYTES_PER_MEGABYTE)
										+ LOG_MEMORY_SUFFIX);

				if (btsInformation == null) {
					continue;
				}

				// no new workers once the retries are exhausted
				if (btsInformation.getAttempts() >= maxRetries) {
					continue;
				}

				// skip targets that are already being processed
				if (btsInformation.isInProgress()) {
					continue;
				}

				// The slot is counted before the thread starts so the wait above sees it at once.
				synchronized (countLock) {
					runningCount++;
					countLock.notifyAll();
				}
				// Set before the start so the next pass can't start a second worker for this
				// target; the worker clears it when it ends.
				btsInformation.setInProgress(true);

				btsInformation.setAttempts(btsInformation.getAttempts() + 1);
				new ToolWorker(this, btsInformation, connectionInfo, args).start();
			}
		}

		// wait for still running workers to complete before reporting
		while (runningCount > 0) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
		try {
			// This pause falls inside the reported duration, since endTime is taken after it.
			Thread.sleep(2000);
		} catch (Exception e) {
		}

		endTime = new Date();

		StringBuilder output = new StringBuilder();

		// Without a context, a set confirmation option names the target in the report instead of
		// the first address.
		output.append(describeTarget(connectionInfo != null, args.getValue(OPTION_CONFIRM), targets));
		output.append(lineSeparator);
		output.append(lineSeparator);

		output.append(buildTimingTable());
		output.append(lineSeparator);
		output.append(lineSeparator);

		output.append(buildCounterTable());
		output.append(lineSeparator);
		output.append(lineSeparator);

		output.append(getSummary());
		String fileNamePrefix = null;

		if (connectionInfo != null) {
			// Only runs with a context prefix the report file name with the target's address.
			fileNamePrefix = "" + targets.get(0).getAddress() + EMPTY;
		} else
			fileNamePrefix = EMPTY;

		// writing report to a file

		if (args.isSet(OPTION_SUPPRESS_OUTPUT) == false) {
			writeReport(fileNamePrefix, output.toString());
		}

		ToolLogger.info(getResultTitle());

		// exitCode may have been set by getTargets or by any worker, and the last write wins.
		return new BatchOperationResult(this.getOutputId(), exitCode);
	}

	/**
	 * Exit codes of operations over several targets are reduced to 1.
	 */
	int batchExitCode(int code) {

		int result;
		if (initialTargetCount > 1)
			result = 1;
		else
			result = code;

		return result;

	}

	/**
	 * The exit code is appended only when it is nonzero.
	 */
	private String getResultTitle() {
		return getName()
				+ RESULT_TITLE_SUFFIX
				+ (exitCode == 0 ? EMPTY
						: EXIT_CODE_PREFIX + exitCode);
	}

	private String describeTarget(boolean useContext, String confirmation,
			List<ToolArguments> targets) {

		if (useContext == false && confirmation != null) {
			return TARGET_OPTION_PREFIX + confirmation;
		}

		else if (targets.size() > 0) {
			return TARGET_DEVICE_PREFIX
					+ targets.get(0).getAddress();
		} else {
			return TARGET_NONE;
		}

	}

	/**
	 * Construct a table containing the operation counters.
	 * 
	 * @return Formatted results string.
	 */
	private String buildCounterTable() {
		TextTable table = new TextTable(false);

		table.addRow(EMPTY, HEADER_TOTAL, HEADER_SUCCESS,
				HEADER_SKIPPED, HEADER_FAILED,
				HEADER_REMAINING);
		// Remaining is derived, for example 10 targets with 6 successes, 2 failures and 1 skip
		// leave 1 remaining, which includes targets whose workers threw.
		table.addRow(EMPTY, "" + initialTargetCount,
				"" + successCount, "" + skippedCount, ""
						+ failureCount, ""
						+ (initialTargetCount - successCount - failureCount - skippedCount));

		return table.toString();
	}

	/**
	 * Construct a timing table showing when the operation started and ended. Be
	 * sure to fill in startTime and endTime before calling this method.
	 * 
	 * @return Formatted results string.
	 */
	private String buildTimingTable() {
		TextTable table = new TextTable(false);

		table.addRow(EMPTY, HEADER_START_TIME, HEADER_END_TIME,
				HEADER_DURATION);
		table.addRow(EMPTY, TimeFormat.formatDate(startTime), TimeFormat
				.formatDate(endTime), TimeFormat.formatDuration(endTime.getTime()
				- startTime.getTime()));

		return table.toString();
	}

	/**
	 * Writes the report of the operation to a file in the output directory.
	 */
	private void writeReport(String fileNamePrefix, String output) {
		BufferedWriter writer = null;

		try {
			String directory = getOutputDir();
			// An empty directory means the working directory; if mkdirs fails the report is
			// dropped without a log entry.
			if (directory.length() != 0 && !(new File(directory)).exists()) {
				if (!(new File(directory)).mkdirs()) {
					return;
				}
			}

			// The name joins directory, prefix, log prefix, separator, current timestamp and
			// extension; an existing file of that name is overwritten.
			writer = new BufferedWriter(new FileWriter(new File(directory
					+ fileNamePrefix + getLogPrefix()
					+ REPORT_NAME_SEPARATOR + dateFormat.format(new Date())
					+ REPORT_NAME_EXTENSION),
					false));

			writer.write(output);
		} catch (Exception e) {
			ToolLogger.error(REPORT_WRITE_ERROR, e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException eIO) {
			}
		}
	}

	/**
	 * Return an unique identifier for this operation.
	 * 
	 * @return Unique operation identifier.
	 */
	public abstract String getOutputId();

	/**
	 * Gets the directory for storing the result files to.
	 * 
	 * @return Directory with postfix separator, or empty string if
	 *         <code>baseDir</code> is <code>null</code>.
	 */
	protected String getOutputDir() {
		return (baseDir != null) ? baseDir + fileSeparator : EMPTY;
	}

	/**
	 * Checks run in order finished, not successful, skipped: a finished result keeps its own
	 * message even when unsuccessful, and a successful result that is neither finished nor skipped
	 * gets RESULT_DEFAULT.
	 */
	protected String describeResult(OperationResult result) {
		String message = RESULT_DEFAULT;
		if (result.isFinished()) {
			message = result.getMessage();
			return message;
		}
		if (!result.isSuccessful()) {
			message = RESULT_FAILED;
			return message;
		}
		if (result.isSkipped()) {
			message = RESULT_SKIPPED;
		}
		return message;
	}

	/**
	 * Read list of targets.
	 * 
	 * @param fileName
	 *            Target list file name.
	 * @return List of target descriptions.
	 * @throws IOException
	 *             Read failure.
	 */
	private List<ToolArguments> readTargetFile(String fileName)
			throws IOException {
		// Each kept line splits on spaces into an address, an optional segment and optional
		// parameters; a line with tokens x y z w yields x, y and z, and w is dropped. Tabs are not
		// separators.
		ArrayList<ToolArguments> list = new ArrayList<ToolArguments>();
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				// Remove the superfluous blanks
				line = line.trim();
				if (line.length() <= 0 || line.startsWith(SKIP_PREFIX))
					continue;

				String bts = EMPTY;
				String segment = EMPTY;
				String params = EMPTY;
				StringTokenizer st = new StringTokenizer(line, " ");
				// A trimmed non-empty line starts with a non-blank character, so this token always
				// exists.
				bts = st.nextToken();
				if (st.hasMoreElements())
					segment = st.nextToken();
				if (st.hasMoreElements())
					params = st.nextToken();

				list.add(new ToolArguments(bts, segment, params));
			}
		} finally {
			reader.close();
		}
		return list;
	}

	/**
	 * Read the lines of a file. Blank lines and lines with the skip prefix
	 * are left out.
	 * 
	 * @param filename
	 *            File containing the list.
	 * @return List of Strings.
	 * @throws IOException
	 *             Read failure.
	 */
	public static List<String> readLines(String filename) throws IOException {
		// Lines are returned trimmed and in file order.
		ArrayList<String> list = new ArrayList<String>();

		BufferedReader reader = new BufferedReader(new FileReader(filename));

		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Remove the superfluous blanks
				line = line.trim();

				if (line.length() > 0 && !line.startsWith(SKIP_PREFIX)) {
					list.add(line);
				}
			}
		} finally {
			reader.close();
		}

		return list;
	}

	/**
	 * Writes into getOutputDir, creating it when needed; if mkdirs fails nothing is written and no
	 * exception is raised, while open and write errors propagate.
	 */
	protected void writeFile(String fileName, String inContent)
			throws IOException {
		String directory = getOutputDir();

		if (directory.length() != 0 && !(new File(directory)).exists()) {
			if (!(new File(directory)).mkdirs()) {
				return;
			}
		}

		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
				directory + fileName), false));

		try {
			writer.write(inContent);
		} finally {
			writer.close();
		}
	}

}
