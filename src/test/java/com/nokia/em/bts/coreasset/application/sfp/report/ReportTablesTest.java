/*
 * Tests the two table models built for one SFP module from a list of element kinds. The module has
 * a single temperature port and is shown against two kinds, so one row carries data and the other
 * shows only its key. Dates are compared through each table's own dateFormat, so the expected text
 * follows that table's format and zone.
 */
package com.nokia.em.bts.coreasset.application.sfp.report;

import static org.junit.Assert.assertEquals;

import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.ModuleInfo;
import com.nokia.em.bts.coreasset.application.sfp.parser.Port;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ReportTablesTest {

  /**
   * The module has no port of the second kind, so its row checks the empty cells.
   */
  private static final List<ElementKind> KINDS =
      Arrays.asList(ElementKind.MODULE_TEMPERATURE, ElementKind.TRANSCEIVER_TX_POWER);
  /**
   * A fixed instant keeps the expected date text the same between runs.
   */
  private static final Date DATE = new Date(1700000000000L);

  private static ModuleInfo moduleWithTemperature() {
    ModuleInfo module = new ModuleInfo();
    Port port = new Port();
    port.setKind(ElementKind.MODULE_TEMPERATURE);
    port.setValue("41.26");
    port.setDate(DATE);
    port.setType("internal");
    port.setRawValue("10563");
    module.addField(port);
    return module;
  }

  @Test
  public void detailTableHasARowPerKindWithKeyFormattedValueAndDate() {
    DetailTableModel table = new DetailTableModel(moduleWithTemperature(), KINDS);

    assertEquals(2, table.getRowCount());
    assertEquals(3, table.getColumnCount());
    assertEquals("MODULE_TEMPERATURE", table.getValueAt(0, 0));
    // The value 41.26 is shown rounded to one decimal, 41.3.
    assertEquals("41.3", table.getValueAt(0, 1));
    assertEquals(table.dateFormat.format(DATE), table.getValueAt(0, 2));
    // a kind the module has no field of shows its key only
    assertEquals("TRANSCEIVER_TX_POWER", table.getValueAt(1, 0));
    assertEquals("", table.getValueAt(1, 1));
    // A module with any field gets one row per listed kind, while an empty module gets none, even
    // with two kinds listed.
    assertEquals(0, new DetailTableModel(new ModuleInfo(), KINDS).getRowCount());
  }

  @Test
  public void summaryTableShowsKeyValueDateTypeAndRawValue() {
    SummaryTableModel table = new SummaryTableModel(moduleWithTemperature(), KINDS);

    assertEquals(2, table.getRowCount());
    assertEquals(5, table.getColumnCount());
    assertEquals("MODULE_TEMPERATURE", table.getValueAt(0, 0));
    assertEquals("41.3", table.getValueAt(0, 1));
    assertEquals(table.dateFormat.format(DATE), table.getValueAt(0, 2));
    assertEquals("internal", table.getValueAt(0, 3));
    // The raw text 10563 comes back formatted as a decimal number, 10563.0.
    assertEquals("10563.0", table.getValueAt(0, 4));
    assertEquals("", table.getValueAt(1, 4));
    assertEquals(0, new SummaryTableModel(new ModuleInfo(), KINDS).getRowCount());
  }
}
