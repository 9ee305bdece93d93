/*
 * Table model that lists one row per supported record kind and fills five columns from the parsed
 * field the entity holds for that kind. The constructor stores the entity and record list and then
 * derives the headers and lookup keys from them. Rows exist only while the entity has
 * measurements. getValueAt fetches the row's field through the base class and hands the non-id
 * columns to formatCell, which uses the shared formatter and the base date format.
 */
package com.nokia.em.bts.coreasset.application.sfp.report;

import com.nokia.em.bts.coreasset.application.sfp.SfpContext;
import com.nokia.em.bts.coreasset.application.sfp.SfpUtil;
import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.Entity;
import com.nokia.em.bts.coreasset.application.sfp.parser.Field;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Table-model for summary-view.
 */
public class SummaryTableModel extends ReportTableModel {
  /**
   * -- constants ------------------------------------------------------------
   */
  private static final String[] HEADERS = { "", "", "", "", "" };
  /**
   * Column indices used by getValueAt and formatCell, and also used to index HEADERS.
   */
  private static final int COLUMN_ID = 0;
  private static final int COLUMN_NAME = 1;
  private static final int COLUMN_DATE = 2;
  private static final int COLUMN_TYPE = 3;
  private static final int COLUMN_VALUE = 4;

  /**
   * Look-up keys and number formatter.
   */
  protected String[] keys;
  /**
   * Formats a field's value, type and raw text using that field's own format.
   */
  protected SfpContext formatter;

  /**
   * Constructor.
   * 
   * @param data Data entity.
   * @param elements Supported record-features.
   */
  public SummaryTableModel(Entity data, List<ElementKind> elements) {
    this.data = data;
    records = elements;
    columnNames = buildColumnNames();
    // Keys are built from records, so keys[row] lines up with getRecord(row), and records must be
    // assigned before this call.
    keys = buildKeys();
    formatter = new SfpContext();
    fireTableStructureChanged();
  }

  @Override
  protected String[] buildColumnNames() {
    List<String> headers = new ArrayList<String>();
    headers.add(HEADERS[COLUMN_TYPE]);
    headers.add(HEADERS[COLUMN_DATE]);
    headers.add(HEADERS[COLUMN_VALUE]);
    headers.add(HEADERS[COLUMN_NAME]);
    headers.add(HEADERS[COLUMN_ID]);
    return headers.toArray(new String[headers.size()]);
  }

  /**
   * Builds up look-up keys of the records.
   * 
   * @return Look-up keys for value.
   */
  private String[] buildKeys() {
    List<String> keysList = new ArrayList<String>();
    for (ElementKind element: records) {
      // One key per record in record order, so duplicate records give duplicate keys.
      String elementName = SfpUtil.getKey(element);
      keysList.add(elementName);
    }
    return keysList.toArray(new String[keysList.size()]);
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  /**
   * True for a null entity, null measurements or an empty measurement collection.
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
  public int getRowCount() {
    int c = 0;
    // With data present every record is a row, so three records give three rows even when some
    // have no parsed field; those rows show empty cells beyond the id column.
    if (!isDataEmpty(data)) {
      c = keys.length;
    }
    return c;
  }

  @Override
  public Object getValueAt(int row, int column) {
    Field field = getParsedField(row);
    if ((row <= getRowCount() - 1)
        && (row >= 0)
        && (column <= getColumnCount() - 1)
        && column >= 0) {
      if (data == null) {
        return "";
      }
      else if (column == COLUMN_ID) {
        // The id column needs no parsed field and shows the record's lookup key.
        return keys[row];
      }
      else if (field != null) {
        return formatCell(column, field);
      }
    }
    return "";
  }

  /**
   * Formats cell contents of specified value.
   * 
   * @param column Column position on table.
   * @param field Parsed field.
   * @return Formatted value.
   */
  private String formatCell(int column, Field field) {
    // Column 1 shows the parsed value, column 3 the field type and column 4 the raw text, each
    // passed through the formatter. Column 2 shows the value's date, or an empty string when it
    // has none.
    FieldValue value = field.getFieldValue();
    String type = field.getType();
    String rawValue = field.getRawValue();
    if (column == COLUMN_NAME) {
      return formatter.format(value.getValue(), field.getFormat());
    }
    else if (column == COLUMN_DATE) {
      return formatDate(value);
    }
    else if (column == COLUMN_TYPE) {
      return formatter.format(type, field.getFormat());
    }
    else if (column == COLUMN_VALUE) {
      return formatter.format(rawValue, field.getFormat());
    }
    return "";
  }

}
