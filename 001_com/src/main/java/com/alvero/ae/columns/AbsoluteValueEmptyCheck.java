/*
 * Decides whether an absolute-value counter series shows no change by comparing only its first and
 * last samples; the one shared instance is ABSOLUTE_VALUE, since the constructor is private.
 */
package com.alvero.ae.columns;

import static com.alvero.ae.counter.AxisFactory.absoluteValue;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.ae.chart.EmptyChecker;
import com.alvero.ae.counter.Axis;

public class AbsoluteValueEmptyCheck implements EmptyChecker<CounterRecordProto> {
  private AbsoluteValueEmptyCheck() {}

  @Override
  public boolean isEmpty(@NotNull Axis<CounterRecordProto> samples) {
    int length = samples.size();
    if (length == 0) return true;

    CounterRecordProto first = samples.get(0);
    Preconditions2.requireTrue(first.hasAbsoluteValueCounter());

    double startValue = absoluteValue(first.getAbsoluteValueCounter());
    CounterRecordProto last = samples.get(length - 1);
    Preconditions2.requireTrue(last.hasAbsoluteValueCounter());

    // Exact double equality; samples in between are never read, so 5.0, 7.0, 5.0 counts as empty,
    // and a single sample is compared with itself.
    return startValue == absoluteValue(last.getAbsoluteValueCounter());
  }

  @NotNull public static final AbsoluteValueEmptyCheck ABSOLUTE_VALUE = new AbsoluteValueEmptyCheck();
}
