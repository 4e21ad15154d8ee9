/*
 * Renders a row's referenceCount, which ClassDiffPanel's size column shows as the shallow-size
 * difference, beside the base size set through setBaseSize.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ae.inspect.ObjectRow;
import com.alvero.annotations.NotNull;
import com.alvero.ui.SimpleRenderer;

final class ShallowSizeAccumulator extends SimpleRenderer<Object> {
  private long baseSize;

  public ShallowSizeAccumulator() {
    super(true);
  }

  public void setBaseSize(long baseSize) {
    this.baseSize = baseSize;
  }

  protected void accumulateSize(@NotNull ObjectRow row) {
    // Long.MIN_VALUE marks a row with no size and leaves total and value unchanged.
    if (row.referenceCount != Long.MIN_VALUE) {
      setTotal(baseSize);
      setValue(row.referenceCount);
    }
  }

  @Override
  protected void accumulate(@NotNull Object value) {
    accumulateSize((ObjectRow) value);
  }
}
