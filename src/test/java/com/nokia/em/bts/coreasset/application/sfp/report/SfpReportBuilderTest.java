/*
 * Builds one HTML report from an SfpReportModel and a map of connection pairs, then checks what it
 * holds and in what order. SfpReportBuilder makes the basic-info, port and diagnostic parts
 * separately. ColumnFormatter's writer joins them in the order basic info, diagnostics, ports into
 * a byte stream that is read back as a string. The checks cover escaping of the vendor, leaving
 * out a deleted link and its modules, and the table shape of a module with no measurements.
 */
package com.nokia.em.bts.coreasset.application.sfp.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.sfp.ColumnFormatter;
import com.nokia.em.bts.coreasset.application.sfp.SfpContext;
import com.nokia.em.bts.coreasset.application.sfp.model.SfpReportModel;
import com.nokia.em.bts.coreasset.application.sfp.parser.CableLink;
import com.nokia.em.bts.coreasset.application.sfp.parser.ConnectionPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.ModuleInfo;
import com.nokia.em.bts.coreasset.application.sfp.parser.PortProperty;
import com.nokia.em.poseidon.frameworks.raml.RamlRecord;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class SfpReportBuilderTest {

  /**
   * Every module gets a vendor containing an ampersand, so the output shows whether values are
   * HTML-escaped.
   */
  private static ModuleInfo module(String name) {
    ModuleInfo module = new ModuleInfo();
    module.setName(name);
    module.setValue(FieldName.VENDOR, "Acme & Co");
    return module;
  }

  /**
   * The link name joins the two end names, the same form the map keys below use.
   */
  private static CableLink link(String first, String second, String speed) {
    CableLink link = new CableLink();
    link.setName(first + second);
    link.setEndpointA(module(first));
    link.setEndpointB(module(second));
    link.setValue(PortProperty.LINK_SPEED, speed);
    return link;
  }

  @Test
  public void reportFileLeavesOutDeletedLinksAndModulesAndPutsTheDiagnosticsFirst() {
    SfpReportModel model = new SfpReportModel();
    model.setSfpFields(Arrays.asList(FieldName.VENDOR));
    model.setPortStateFields(Arrays.asList(PortProperty.LINK_SPEED));
    model.setDiagnosticFields(Arrays.asList(ElementKind.MODULE_TEMPERATURE));
    // LinkedHashMap keeps the links in the order they are put in.
    Map<String, ConnectionPair> pairs = new LinkedHashMap<String, ConnectionPair>();
    pairs.put("RF_1SM_1", link("RF_1", "SM_1", "6144"));
    CableLink deleted = link("RF_2", "SM_2", "2457");
    // Speed 2457 appears only on this link, so its absence from the output shows the link was
    // dropped.
    deleted.setDeleted(true);
    pairs.put("RF_2SM_2", deleted);
    pairs.get("RF_1SM_1").getEndpointB().markDeleted();
    SfpReportBuilder builder = new SfpReportBuilder(new SfpContext(), model, true);

    String basic = builder.buildBasicInfoReport("Demo BTS");
    String ports = builder.buildPortReport(pairs, Collections.<RamlRecord>emptyList());
    String diagnostics = builder.buildDiagnosticReport();
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    // The parts are passed as basic, diagnostics, ports, and the indexOf checks below rely on that
    // order.
    ColumnFormatter.createWriter().write(file, basic, diagnostics, ports);
    String html = new String(file.toByteArray(), Charset.defaultCharset());

    // The vendor row has three cells, the last one empty, and the ampersand is written as &amp;.
    assertTrue(html.contains("<tr><td>VENDOR</td><td>Acme &amp; Co</td><td></td></tr>"));
    assertFalse(html.contains("2457"));
    // a module without measurements has a table of the (empty) column names only
    assertTrue(html.contains("<h3>SM_1</h3>\n<table border=\"1\">\n<tr><td></td><td></td><td></td></tr>\n</table>"));
    assertFalse(html.contains("<h3>RF_2</h3>"));
    // The product name comes before the diagnostic heading of SM_1, which comes before the port
    // row of RF_1/SM_1.
    assertTrue(html.indexOf("Demo BTS") < html.indexOf("<h3>SM_1"));
    assertTrue(html.indexOf("<h3>SM_1") < html.indexOf("<td>RF_1</td><td>SM_1</td>"));
  }
}
