package com.nokia.em.bts.coreasset.application.sfp.report;

import com.nokia.em.poseidon.util.helper.ReportBuilder;
import com.nokia.em.poseidon.util.helper.ReportSink;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Base class for writing reports
 */
public class ReportWriter implements ReportSink {
  private ReportBuilder helper;
  private PrintWriter writer;
  private String title;

  /**
   * Constructor.
   */
  public ReportWriter() {
  }

  /**
   * Writes report into output stream
   * 
   * @param output
   * @param title
   * @param type
   * @param html
   */
  public void write(OutputStream output, String title, String type, String html) {
    if (output != null) {
      open(output, type);
      helper = new ReportBuilder(this);
      helper.writeHeader(title);
      writer.print(html);
      helper.writeFooter();
      writer.flush();
      writer.close();
    }
  }

  /**
   * Open output stream and set file title.
   * 
   * @param output
   * @param title
   */
  public void open(OutputStream output, String title) {
    writer = new PrintWriter(output);
    this.title = title;
  }

  /**
   * @return the writer
   */
  public PrintWriter getWriter() {
    return writer;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }
}
