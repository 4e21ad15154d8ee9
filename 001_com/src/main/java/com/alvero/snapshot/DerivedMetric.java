/*
 * A stack column of kind 1 whose values are computed per row by the table's owner from table, row
 * and column index.
 */
package com.alvero.snapshot;

public class DerivedMetric extends EventColumn {
  DerivedMetric(EventTable owner, int index, String id) {
    super(owner, index, id);
  }

  @Override
  public final int getKind() {
    return 1;
  }

  @Override
  public final boolean isStackColumn() {
    return true;
  }

  @Override
  public long getValueAt(int row) {
    return owner.owner.computeValue(owner, row, columnIndex);
  }
}
