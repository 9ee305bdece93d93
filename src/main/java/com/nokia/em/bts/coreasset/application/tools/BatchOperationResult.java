package com.nokia.em.bts.coreasset.application.tools;

/**
 * The result of a tool over all its targets.
 */
public class BatchOperationResult extends OperationResult {

	private final String outputId;

	public BatchOperationResult(String outputId, int exitCode) {
		this.outputId = outputId;
		setErrorCode(exitCode);
		setSuccess(exitCode == 0);
	}

	public String getOutputId() {
		return outputId;
	}
}
