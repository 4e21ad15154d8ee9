/*
 * A bar renderer that draws a row's startOffset against the total given to setSize, which is 0
 * until set; each row passed to updateCell must be an ObjectSample.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ui.ValueBarRenderer;

import org.jetbrains.annotations.NotNull;

public final class ShallowSizeColumn extends ValueBarRenderer {
  private long size;

  public void setSize(final long size) {
    this.size = size;
  }

  protected void fillCell(@NotNull final ObjectSample sample) {
    setValue(sample.startOffset);
    setTotal(size);
  }

  @Override
  protected void updateCell(@NotNull Object row) {
    fillCell((ObjectSample) row);
  }
}
