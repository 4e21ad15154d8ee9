/*
 * Cell view that shows an ObjectSample's count with the configured threshold as its reference
 * value.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ui.AbstractHeapNodeView;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class ThresholdColumn extends AbstractHeapNodeView<ObjectSample> {

  private long threshold;

  public void setThreshold(final long threshold) {
    // A negative threshold fails an assertion. Until it is set, the threshold is 0.
    if (threshold < 0) Checks.assertionFailed();
    this.threshold = threshold;
  }

  @Override
  protected void update(@NotNull final ObjectSample object) {
    setValue(object.count);
    setReferenceValue(threshold);
  }
}
