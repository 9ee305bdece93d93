/*
 * Stand-in for the maker's report helper library (outside code, not available here):
 * what a report is written to, a writer and the report's title.
 */
package com.nokia.em.poseidon.util.helper;

import java.io.PrintWriter;

public interface ReportSink {

	PrintWriter getWriter();

	String getTitle();
}
