package com.alvero.probes.builtin;

import com.alvero.probes.ReflectionUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Describes the HBase client's objects for {@link HBaseLW}'s request details, read by reflection:
 * tables, gets and scans, mutations (put, delete, append, increment) and column families.
 */
final class HBase {
  private HBase() {
  }

  /**
   * The name of a table (its {@code getName()}, a TableName whose own name is bytes), or the text of any
   * other object.
   */
  static String table2str(Object table) {
    if (table == null) return "<unknown>";
    Object name = ReflectionUtil.callMethod0(table, "getName");
    // Recurses until getName gives null or the object itself. That object's own text is then used,
    // with bytes decoded as UTF-8.
    return name == null || name == table ? bytes2str(table) : table2str(name);
  }

  /**
   * The table and the row of a get, or the start and stop rows of a scan.
   */
  static String getQueryDetail(Object table, Object query) {
    String detail = "table=\"" + table2str(table) + "\"";
    // A get has a row. Otherwise the query is treated as a scan and its start and stop rows are
    // shown. A null row part prints as "null".
    Object row = ReflectionUtil.callMethod0(query, "getRow");
    if (row != null) {
      return detail + " row=\"" + bytes2str(row) + "\"";
    }
    return detail + " startRow=\"" + bytes2str(ReflectionUtil.callMethod0(query, "getStartRow")) + "\""
           + " stopRow=\"" + bytes2str(ReflectionUtil.callMethod0(query, "getStopRow")) + "\"";
  }

  /**
   * The table and the row and column count of a mutation, or the number of mutations in a list.
   */
  static String getOperationDetail(Object table, Object operation) {
    String detail = "table=\"" + table2str(table) + "\"";
    // A list of mutations shows only its size, e.g. rows=3.
    if (operation instanceof List) {
      return detail + " rows=" + ((List<?>)operation).size();
    }
    return detail + " row=\"" + bytes2str(ReflectionUtil.callMethod0(operation, "getRow")) + "\""
           + " columns=" + ReflectionUtil.callMethod0String(operation, "size");
  }

  /**
   * A family given as bytes is decoded. Otherwise the descriptor's getNameAsString is used,
   * falling back to its text.
   */
  static String columnDescriptor2str(Object column) {
    if (column instanceof byte[]) return bytes2str(column);
    String name = ReflectionUtil.callMethod0String(column, "getNameAsString");
    return name != null ? name : String.valueOf(column);
  }

  /**
   * Row keys, names and families are bytes, shown as UTF-8 text.
   */
  static String bytes2str(Object value) {
    return value instanceof byte[] ? new String((byte[])value, StandardCharsets.UTF_8) : String.valueOf(value);
  }
}
