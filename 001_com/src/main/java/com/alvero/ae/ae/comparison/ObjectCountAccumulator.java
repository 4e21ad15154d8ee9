/*
 * Renders a ClassDiffPanel row's object-count difference beside the base count set through
 * setBaseCount, and skips rows that carry no count.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ae.inspect.ObjectRow;
import com.alvero.annotations.NotNull;
import com.alvero.ui.SimpleRenderer;

final class ObjectCountAccumulator extends SimpleRenderer<Object> {
  private long baseCount;

  public ObjectCountAccumulator() {
    super(true);
  }

  public void setBaseCount(long baseCount) {
    this.baseCount = baseCount;
  }

  protected void accumulateCount(@NotNull ObjectRow row) {
    // Integer.MIN_VALUE marks a row with no count and leaves total and value unchanged; otherwise
    // a base of 10,000 and a difference of -30 set total 10,000 and value -30.
    if (row.totalBytes != Integer.MIN_VALUE) {
      setTotal(baseCount);
      setValue(row.totalBytes);
    }
  }

  @Override
  protected void accumulate(@NotNull Object value) {
    accumulateCount((ObjectRow) value);
  }
}
