package com.nokia.em.bts.coreasset.application.tools;

/**
 * The outcome of a tool on one target. A result is successful until it is
 * told otherwise; a skipped result is not finished, so the target is tried
 * again.
 */
public class OperationResult {

	private boolean success = true;
	private boolean skipped;
	private int errorCode;
	private String message;
	private String configurationInfo;
	private String connectionInfo;
	private String sessionInfo;

	public boolean isSuccessful() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public boolean isFinished() {
		return !skipped;
	}

	public int getExitCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** A failing status: the result fails, with the first status added as its code. */
	public void addStatus(int status) {
		success = false;
		if (errorCode == 0) {
			errorCode = status;
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setConfigurationInfo(String configurationInfo) {
		this.configurationInfo = configurationInfo;
	}

	public void setConnectionInfo(String connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public void setSessionInfo(String sessionInfo) {
		this.sessionInfo = sessionInfo;
	}
}
