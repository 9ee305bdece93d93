/*
 * Collects rows of cells and lays them out in toString: a first pass finds each column's widest
 * cell, a second pads every cell to that width plus two spaces, trims the line end and, if asked,
 * underlines the first row with dashes.
 */
package com.nokia.em.bts.coreasset.application.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain text table whose columns are aligned.
 */
public class TextTable {

	private final boolean underlineHeader;
	private final List<String[]> rows = new ArrayList<String[]>();

	public TextTable(boolean underlineHeader) {
		this.underlineHeader = underlineHeader;
	}

	public void addRow(String... cells) {
		rows.add(cells);
	}

	@Override
	public String toString() {
		List<Integer> widths = new ArrayList<Integer>();
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				// Rows may differ in length; a column gets its width entry when the first row that
				// long reaches it.
				if (widths.size() <= i) {
					widths.add(0);
				}
				widths.set(i, Math.max(widths.get(i), row[i].length()));
			}
		}
		StringBuilder text = new StringBuilder();
		for (int r = 0; r < rows.size(); r++) {
			String[] row = rows.get(r);
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < row.length; i++) {
				line.append(String.format("%-" + (widths.get(i) + 2) + "s", row[i]));
			}
			text.append(line.toString().replaceAll("\\s+$", ""));
			if (r < rows.size() - 1) {
				text.append(System.lineSeparator());
			}
			if (r == 0 && underlineHeader) {
				text.append(line.toString().replaceAll("\\s+$", "").replaceAll(".", "-")).append(System.lineSeparator());
			}
		}
		return text.toString();
	}
}
