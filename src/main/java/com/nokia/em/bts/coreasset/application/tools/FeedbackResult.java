package com.nokia.em.bts.coreasset.application.tools;

/**
 * The result of a tool on a named site; its message names the site.
 */
public class FeedbackResult extends OperationResult {

	private final String siteName;

	public FeedbackResult(String siteName) {
		this.siteName = siteName;
	}

	@Override
	public String getMessage() {
		return super.getMessage() == null ? null : siteName + ": " + super.getMessage();
	}
}
