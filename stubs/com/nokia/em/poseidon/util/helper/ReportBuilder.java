/*
 * Stand-in for the maker's report helper library (outside code, not available here):
 * writes the HTML page around a report body through the sink's writer, the header
 * with the given title and the sink's title.
 */
package com.nokia.em.poseidon.util.helper;

import java.io.PrintWriter;

public class ReportBuilder {

	private final ReportSink sink;

	public ReportBuilder(ReportSink sink) {
		this.sink = sink;
	}

	public void writeHeader(String title) {
		PrintWriter writer = sink.getWriter();
		writer.println("<html>");
		writer.println("<body>");
		writer.println(title);
		writer.println(sink.getTitle());
	}

	public void writeFooter() {
		PrintWriter writer = sink.getWriter();
		writer.println("</body>");
		writer.println("</html>");
	}
}
