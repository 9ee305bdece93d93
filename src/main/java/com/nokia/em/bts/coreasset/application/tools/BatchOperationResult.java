package com.nokia.em.bts.coreasset.application.tools;

/**
 * The result of a tool over all its targets; its message is the identifier
 * of the operation.
 */
public class BatchOperationResult extends OperationResult {

	public BatchOperationResult(String outputId, int exitCode) {
		setMessage(outputId);
		setErrorCode(exitCode);
		setSuccess(exitCode == 0);
	}
}
