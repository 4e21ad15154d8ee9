package com.alvero.ak.counters;

import com.alvero.chart.EmptyCheck;
import com.alvero.counters.CounterFunctions;
import com.alvero.counters.RecordList;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class Aggregation implements EmptyCheck<CounterRecordProto> {
  @NotNull
  public static final Aggregation INSTANCE = new Aggregation();

  /** The name the rate series of CounterFunctions give it. */
  @NotNull
  public static final Aggregation RATE = INSTANCE;

  private Aggregation() {

  }

  /** A series counts as empty when its first and last absolute values are equal. */
  @Override
  public boolean isEmpty(@NotNull RecordList<CounterRecordProto> records) {
    // Only the first and last samples are compared. For example, values 5, 9, 5 count as empty.
    int count = records.getSize();

    if (count == 0)
      return true;

    CounterRecordProto first = records.getSample(0);
    // Every sample is expected to carry an absolute value counter.
    if (!first.hasAbsoluteValueCounter())
      Checks.fail();
    double firstValue = CounterFunctions.getNumericValue(first.getAbsoluteValueCounter());

    CounterRecordProto last = records.getSample(count - 1);
    if (!last.hasAbsoluteValueCounter())
      Checks.fail();

    // Doubles are compared exactly, so 5.0 and 5.0000001 count as a change.
    return firstValue == CounterFunctions.getNumericValue(last.getAbsoluteValueCounter());
  }
}
