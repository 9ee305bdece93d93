package com.nokia.em.bts.coreasset.application.sfp.report;

import com.nokia.em.bts.coreasset.application.sfp.SfpContext;
import com.nokia.em.bts.coreasset.application.sfp.model.SfpReportModel;
import com.nokia.em.bts.coreasset.application.sfp.parser.ConnectionPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.ModuleInfo;
import com.nokia.em.bts.coreasset.application.sfp.parser.PortProperty;
import com.nokia.em.bts.coreasset.application.util.RamlEncoder;
import com.nokia.em.poseidon.frameworks.raml.RamlParameter;
import com.nokia.em.poseidon.frameworks.raml.RamlRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Builds the HTML parts of the SFP report.
 */
public class SfpReportBuilder {

  private final SfpReportModel model;
  private final boolean detailed;
  private final List<ConnectionPair> pairs = new ArrayList<ConnectionPair>();

  /**
   * Constructor.
   * 
   * @param context Number formatter of the report.
   * @param model Fields the report shows.
   * @param detailed <code>TRUE</code> for detailed diagnostic tables, <code>FALSE</code> for summaries.
   */
  public SfpReportBuilder(SfpContext context, SfpReportModel model, boolean detailed) {
    this.model = model;
    this.detailed = detailed;
  }

  public String buildBasicInfoReport(String productName) {
    return "<p>" + RamlEncoder.escape(productName) + "</p>\n";
  }

  /**
   * Builds the links that are not deleted, each with its port state fields and the SFP fields of its
   * two modules, and the RAML records. Keeps the links for the diagnostic report.
   * 
   * @param entries Links by key.
   * @param records RAML records.
   * @return HTML.
   */
  public String buildPortReport(Map<String, ConnectionPair> entries, List<RamlRecord> records) {
    pairs.clear();
    StringBuilder html = new StringBuilder();
    for (ConnectionPair pair : entries.values()) {
      if (pair.isDeleted()) {
        continue;
      }
      pairs.add(pair);
      ModuleInfo first = pair.getEndpointA();
      ModuleInfo second = pair.getEndpointB();
      html.append("<table border=\"1\">\n");
      row(html, "", name(first), name(second));
      for (PortProperty property : model.getPortStateFields()) {
        row(html, property.name(), pair.getValue(property).orElse(""));
      }
      for (FieldName field : model.getSfpFields()) {
        row(html, field.name(), value(first, field), value(second, field));
      }
      html.append("</table>\n");
    }
    html.append("<table border=\"1\">\n");
    for (RamlRecord record : records) {
      StringBuilder parameters = new StringBuilder();
      for (RamlParameter parameter : record.getParameters()) {
        parameters.append(parameter.getName()).append('=').append(parameter.getValue()).append(' ');
      }
      row(html, record.getClassName(), record.getTarget(), record.getOperation(), parameters.toString().trim());
    }
    return html.append("</table>\n").toString();
  }

  /**
   * Builds a table of the diagnostic fields of each module of the links of the port report.
   * 
   * @return HTML.
   */
  public String buildDiagnosticReport() {
    StringBuilder html = new StringBuilder();
    for (ConnectionPair pair : pairs) {
      for (ModuleInfo module : Arrays.asList(pair.getEndpointA(), pair.getEndpointB())) {
        if (module == null) {
          continue;
        }
        ReportTableModel table = detailed
            ? new DetailTableModel(module, model.getDiagnosticFields())
            : new SummaryTableModel(module, model.getDiagnosticFields());
        html.append("<h3>").append(RamlEncoder.escape(module.getName())).append("</h3>\n<table border=\"1\">\n");
        String[] cells = new String[table.getColumnCount()];
        for (int column = 0; column < cells.length; column++) {
          cells[column] = table.getColumnName(column);
        }
        row(html, cells);
        for (int line = 0; line < table.getRowCount(); line++) {
          for (int column = 0; column < cells.length; column++) {
            cells[column] = String.valueOf(table.getValueAt(line, column));
          }
          row(html, cells);
        }
        html.append("</table>\n");
      }
    }
    return html.toString();
  }

  private static String name(ModuleInfo module) {
    return module == null ? null : module.getName();
  }

  private static String value(ModuleInfo module, FieldName field) {
    return module == null || module.isDeleted() ? null : module.getValue(field).orElse(null);
  }

  private static void row(StringBuilder html, String... cells) {
    html.append("<tr>");
    for (String cell : cells) {
      html.append("<td>").append(RamlEncoder.escape(cell)).append("</td>");
    }
    html.append("</tr>\n");
  }
}
