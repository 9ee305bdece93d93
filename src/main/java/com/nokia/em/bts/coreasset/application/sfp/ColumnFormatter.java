package com.nokia.em.bts.coreasset.application.sfp;

import com.nokia.em.bts.coreasset.application.sfp.report.ReportWriter;

/**
 * Hands out the writer of the SFP report file.
 */
public final class ColumnFormatter {

	private ColumnFormatter() {
	}

	public static ReportWriter createWriter() {
		return new ReportWriter();
	}
}
