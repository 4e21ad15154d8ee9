/*
 * Exposes an event-table column whose cells hold integer string ids rather than text. Each cell id
 * is fetched from the owning table's storage by row and column index, then resolved through the
 * context's string lookup for display. Both the sort key and the numeric value are that raw id, so
 * rows sort by id, not alphabetically, and the string accessors layer defaults over the nullable
 * lookup.
 */
package com.alvero.snapshot;


import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;

public class StringColumn extends EventColumn {

  StringColumn(EventTable table, int colIndex, String colId) {
    super(table, colIndex, colId);
  }

  @Override
  public final int getKind() {
    return 2;
  }

  @Override
  public final boolean isNested() {
    return true;
  }

  @Nullable
  public final String getString(int row) {
    // The raw id from getSortKey is looked up in the context; the result may be null.
    return owner.owner.getContext().findString(getSortKey(row));
  }

  @NotNull
  public final String getStringOrDefault(int row, @NotNull String d) {
    return Strings.valueOrDefault(getString(row), d);
  }

  @NotNull
  public final String getOrDefault(int row, @NotNull String d) {
    return getStringOrDefault(row, d);
  }

  @Override
  public final int getSortKey(int row) {
    return owner.owner.valueAt(owner, row, columnIndex);
  }

  @Override
  public final long getValueAt(int row) {
    return getSortKey(row);
  }
}
