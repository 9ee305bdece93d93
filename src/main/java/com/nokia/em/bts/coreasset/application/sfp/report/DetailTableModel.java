package com.nokia.em.bts.coreasset.application.sfp.report;

import com.nokia.em.bts.coreasset.application.sfp.SfpUtil;
import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.Entity;
import com.nokia.em.bts.coreasset.application.sfp.parser.Field;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldValue;

import java.util.ArrayList;
import java.util.List;

public class DetailTableModel extends ReportTableModel {

  private static final String[] HEADERS = { "", "", "" };
  private static final int COLUMN_NAME = 0;
  private static final int COLUMN_VALUE = 1;
  private static final int COLUMN_DATE = 2;

  private String[] keys;

  /**
   * Constructor.
   * 
   * @param data Data entity.
   * @param elements Supported record-features.
   */
  public DetailTableModel(Entity data, List<ElementKind> elements) {
    this.data = data;
    records = elements;
    columnNames = buildColumnNames();
    keys = buildKeys();
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  /**
   * Builds up look-up keys of the records.
   * 
   * @return Look-up keys for value.
   */
  private String[] buildKeys() {
    List<String> keysList = new ArrayList<String>();
    for (ElementKind element: records) {
      String elementName = SfpUtil.getKey(element);
      keysList.add(elementName);
    }
    return keysList.toArray(new String[keysList.size()]);
  }

  @Override
  public int getRowCount() {
    int c = 0;
    if (!isDataEmpty(data)) {
      c = keys.length;
    }
    return c;
  }

  /**
   * Check if data model is empty.
   * 
   * @param data Data entity.
   * @return <code>TRUE</code> if data has no measurement data, <code>FALSE</code> otherwise.
   */
  private boolean isDataEmpty(Entity data) {
    if (data != null && data.getMeasurements() != null) {
      if (!data.getMeasurements().isEmpty()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public Object getValueAt(int row, int column) {
    ElementKind element = getRecord(row);
    Field field = getParsedField(row);
    if ((row <= getRowCount() - 1)
        && (row >= 0)
        && (column <= getColumnCount() - 1)
        && column >= 0) {
      if (data == null) {
        return "";
      }
      else if (column == COLUMN_NAME) {
        return keys[row];
      }
      else if (field != null) {
        return formatCell(column, field, element);
      }
    }
    return "";
  }

  /**
   * Formats cell contents of specified value.
   * 
   * @param column Column position on table.
   * @param field Parsed field.
   * @param element
   * @return Formatted value.
   */
  private String formatCell(int column, Field field, ElementKind element) {
    FieldValue value = field.getFieldValue();
    if (column == COLUMN_VALUE) {
      return SfpUtil.formatValue(element.isTemperature(), value.getValue());
    }
    else if (column == COLUMN_DATE) {
      return formatDate(value);
    }
    return "";
  }

  @Override
  protected String[] buildColumnNames() {
    List<String> headers = new ArrayList<String>();
    headers.add(HEADERS[COLUMN_NAME]);
    headers.add(HEADERS[COLUMN_DATE]);
    headers.add(HEADERS[COLUMN_VALUE]);
    return headers.toArray(new String[headers.size()]);
  }

}
