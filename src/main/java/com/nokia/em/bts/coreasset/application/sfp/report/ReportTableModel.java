package com.nokia.em.bts.coreasset.application.sfp.report;

import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.Entity;
import com.nokia.em.bts.coreasset.application.sfp.parser.Field;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldValue;
import com.nokia.em.bts.coreasset.application.util.DateUtil;
import com.nokia.widgets.text.DateFormatFactory;

import java.text.DateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for SFP-related reports.
 */
public abstract class ReportTableModel extends AbstractTableModel {

  /**
   * Column names.
   */
  protected String[] columnNames;
  /**
   * Data entity.
   */
  protected Entity data;

  /**
   * Records-features.
   */
  protected List<ElementKind> records;

  protected DateFormat dateFormat = DateFormatFactory.createDateFormat();

  /**
   * Constructor.
   */
  public ReportTableModel() {
    dateFormat.setTimeZone(DateUtil.getTimeZone());
  }

  /**
   * Creates human-readable column names.
   * 
   * @return Array of column names.
   */
  protected abstract String[] buildColumnNames();

  /**
   * Refresh column names.
   */
  public void refreshColumns() {
    columnNames = buildColumnNames();
    dateFormat.setTimeZone(DateUtil.getTimeZone());
  }

  /**
   * Formats the date of the given value.
   * 
   * @param v
   * @return formatted date
   */
  protected String formatDate(FieldValue v) {
    String text = "";
    if (v.getDate() != null) {
      text = dateFormat.format(v.getDate());
    }
    return text;
  }

  /**
   * Returns field for specified row index.
   * 
   * @param row Row index.
   * @return Field at the desired position.
   */
  protected Field getParsedField(int row) {
    ElementKind kind = getRecord(row);
    return data.getField(kind);
  }

  /**
   * Returns associated record type for specified row.
   * 
   * @param row Row index.
   * @return Record type for desired row.
   */
  protected ElementKind getRecord(int row) {
    return records.get(row);
  }
}
