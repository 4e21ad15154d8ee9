/*
 * Decides whether a resource counter series is unchanged by comparing the open and close counts of
 * its first and last samples only; the one shared instance is RESOURCE_COUNT.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.ae.chart.EmptyChecker;
import com.alvero.ae.counter.Axis;

public class ResourceCountEmptyCheck implements EmptyChecker<CounterRecordProto> {
  private ResourceCountEmptyCheck() {}

  @Override
  public boolean isEmpty(@NotNull Axis<CounterRecordProto> samples) {
    int length = samples.size();
    if (length == 0) return true;

    CounterRecordProto start = samples.get(0);
    Preconditions2.requireTrue(start.hasResourceCounter());

    long startOpen = start.getResourceCounter().getOpenCount();
    long startClose = start.getResourceCounter().getCloseCount();

    CounterRecordProto end = samples.get(length - 1);
    Preconditions2.requireTrue(end.hasResourceCounter());

    long endOpen = end.getResourceCounter().getOpenCount();
    long endClose = end.getResourceCounter().getCloseCount();
    // Both counts must match: open going from 3 to 5 with close staying at 3 is not empty, and the
    // samples in between are never looked at.
    return startOpen == endOpen && startClose == endClose;
  }

  @NotNull public static final ResourceCountEmptyCheck RESOURCE_COUNT = new ResourceCountEmptyCheck();
}
