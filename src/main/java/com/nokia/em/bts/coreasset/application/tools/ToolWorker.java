/*
 * Runs one attempt of a tool on one target in its own thread. It takes an idle ToolBase from the
 * owner's pool or creates one, calls perform, and sorts the result into the owner's counters and
 * exit code. It always ends by releasing its slot in runningCount and clearing the target's
 * in-progress flag. It also takes the target off targetCount once its attempts have reached
 * maxRetries, and that drop is what ends the owner's loop in execute.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLogger;
import com.nokia.em.poseidon.util.ArgumentMap;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Performs the operation of a tool on a single target.
 */
class ToolWorker extends Thread {
	final ToolImpl owner;
	private final ToolArguments btsInformation;
	private final ToolContext connectionInfo;
	private final ArgumentMap args;

	/**
	 * Built by decode at class load; index 0 is logged before perform, 2 after it, and 1 with an
	 * exception.
	 */
	private static final String[] threadMessages;
	static {
		threadMessages = new String[] { decode(""), decode(""), decode("") };
	}

	/** Reverses the XOR scrambling of the message strings. */
	private static String decode(String scrambled) {
		// Same per-character XOR as ToolImpl.decode, with its own five keys.
		char[] code = scrambled.toCharArray();
		for (int i = 0; i < code.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 4;
				break;
			case 1:
				key = 119;
				break;
			case 2:
				key = 101;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 41;
				break;
			}
			code[i] = (char) (code[i] ^ key);
		}
		return new String(code).intern();
	}

	ToolWorker(ToolImpl owner, ToolArguments btsInformation, ToolContext connectionInfo, ArgumentMap args) {
		this.owner = owner;
		this.btsInformation = btsInformation;
		this.connectionInfo = connectionInfo;
		this.args = args;
	}

	@Override
	public void run() {

		ToolBase worker = null;
		String deviceAddress = btsInformation.getAddress();
		try {
			// The loop keeps overwriting worker, so the last idle one in list order is taken;
			// setBusy(true) is called only on a reused worker.
			synchronized (owner.workers) {
				// take the last idle worker, or create a new one
				for (Iterator<ToolBase> workerIter = owner.workers.iterator(); workerIter
						.hasNext();) {
					ToolBase b = workerIter.next();
					if (!b.isBusy()) {
						worker = b;
					}
				}
				if (worker == null) {
					worker = owner.createWorker();
					owner.workers.add(worker);
				} else {
					worker.setBusy(true);
				}
			}

			Logger.getLogger(this.getClass()).debug(threadMessages[0] + btsInformation.getAddress());

			// perform runs outside the pool lock, so workers for different targets run
			// concurrently.
			final OperationResult result = worker.perform(connectionInfo, btsInformation, args);

			Logger.getLogger(this.getClass()).debug(
					threadMessages[2] + btsInformation.getAddress());

			worker.setBusy(false);
			worker.cleanup();

			// A finished success sets attempts to maxRetries, so the target is not retried and is
			// taken off targetCount below.
			if (result.isFinished() && result.isSuccessful()) {

				btsInformation.setAttempts(owner.maxRetries);
				synchronized (owner.countLock) { owner.successCount++; }
				handleResult(result);
			} else if (btsInformation.getAttempts() >= owner.maxRetries) {

				// retries are exhausted, count the final outcome
				if (result.isSkipped()) {
					synchronized (owner.countLock) { owner.skippedCount++; }
				} else if (!result.isSuccessful()) {
					synchronized (owner.countLock) { owner.failureCount++; }
				}
				handleResult(result);
			} else if (!result.isSuccessful()) {

				btsInformation.setAttempts(owner.maxRetries);
				synchronized (owner.countLock) { owner.failureCount++; }
				handleResult(result);
			}

		} catch (Exception e) {
			if (worker != null) {
				worker.setBusy(false);
				worker.disconnect(connectionInfo, true);
				worker.cleanup();
			}
			ToolLogger.error(threadMessages[1] + deviceAddress, e);

			if (btsInformation.getAttempts() >= owner.maxRetries) {
				owner.exitCode = owner.batchExitCode(7);
			}

		}
		// The slot is released before the in-progress flag is cleared, which frees execute's slot
		// wait.
		synchronized (owner.countLock) {
			owner.runningCount--;
			owner.countLock.notifyAll();
		}

		btsInformation.setInProgress(false);
		// Only a target that reached maxRetries leaves targetCount.
		if (btsInformation.getAttempts() >= owner.maxRetries) {
			synchronized (owner.retryLock) {
				owner.targetCount--;
				owner.retryLock.notifyAll();
			}
		}
	}

	/**
	 * Any nonzero exit code from the result overwrites owner.exitCode after going through
	 * batchExitCode, so a later worker's code replaces an earlier one.
	 */
	private void handleResult(final OperationResult result) {
		owner.handleResult(result);
		if (result.getExitCode() != 0) {
			owner.exitCode = owner.batchExitCode(result.getExitCode());
		}
	}

}
