/*
 * Collects key/value rows and renders them as text, with keys right-aligned to the longest key and
 * followed by ": " and the value. Null entries in the row list stand for blank lines.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;

public class TextTable {

  public static final String SEPARATOR = "=";

  private static final class Row {
    @NotNull
    final String key;
    @NotNull
    final String value;

    private Row(@NotNull String key, @NotNull String value) {
      this.key = key;
      this.value = value;
    }
  }

  /**
   * Rows stay in insertion order, and a null entry marks a blank line.
   */
  private final ArrayList<Row> rows = new ArrayList<Row>();

  public void add(@NotNull String key, @NotNull String value) {
    rows.add(new Row(key, value));
  }

  public void addInstant(@NotNull String key, @Nullable Instant value) {
    rows.add(new Row(key, value == null ? "null" : DateUtils.LONG_DATE_FORMAT.format(value)));
  }

  public void addDate(@NotNull String key, @Nullable Date date) {
    rows.add(new Row(key, date == null ? "null" : date.toString()));
  }

  public void addInt(@NotNull String key, int n) {
    add(key, Integer.toString(n));
  }

  public void addLong(@NotNull String key, long n) {
    add(key, Long.toString(n));
  }

  /**
   * Adds no blank line at the start and never two in a row, so repeated calls collapse into one.
   */
  public void addBlankLine() {
    if (rows.isEmpty()) return;

    if (null == rows.get(rows.size() - 1)) return;

    rows.add(null);
  }
  
  @NotNull
  public String format() {
    // Blank-line entries are skipped, and max becomes the width that every key is padded to.
    int max = 0;
    for (Row row : rows) {
      if (row == null) {
        continue; 
      }
      max = Math.max(max, row.key.length());
    }

    final String d = ": ";
    StringBuilder b = new StringBuilder();
    for (Row row : rows) {
      if (row == null) {
        b.append("\n");
        continue;
      }
      int extraSpaces = max - row.key.length();
      for (int i = 0; i < extraSpaces; i++) b.append(' ');

      // The SEPARATOR key prints as " = " in place of "=" and ": ", so it fills the same columns
      // as a one-character key.
      if (row.key.equals(SEPARATOR)) {
        b.append(" = ");
      }
      else {
        b.append(row.key);
        b.append(d);
      }

      // Further lines of a multi-line value line up under the first one; with max 4, each such
      // line gets 6 leading spaces.
      String[] array = row.value.split("\n");
      for (int i = 0; i < array.length; i++) {
        String line = array[i];
        if (i != 0) {
          for (int j = 0; j < max + d.length(); j++) b.append(' ');
        }
        b.append(line);
        b.append("\n");
      }
    }
    return b.toString();
  }

}
