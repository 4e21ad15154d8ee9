package com.alvero.probes;

import com.alvero.runtime.Callback;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CallCounterTest {
  @Test
  void bothFormsOfTheSnapshotGiveTheCallsAndRestartTheMaximum() {
    CallCounter counter = new CallCounter("guid", "Database", "Requests") {
      @Override
      public String getDetail(Object callDescription) {
        return "query " + callDescription;
      }
    };
    counter.updateMs(1500, "a");
    counter.updateMs(2, "b");
    // Calls made while ourSkipThread is set are not counted: the 9000 ms call appears in no total.
    Callback.ourSkipThread = true;
    counter.updateMs(9000, "skipped");
    Callback.ourSkipThread = false;

    counter.setValueAndResetMinMax(7);
    // Detail of the longest call, count, then maximum and sum in ns: 1500 ms is 1_500_000_000, and
    // 1500 + 2 ms gives 1_502_000_000.
    assertEquals(List.of("query a", 2L, 1_500_000_000L, 1_502_000_000L), Callback.COUNTERS.get(7));
    counter.updateNs(3_000_000, "c");
    // Count 3 and sum 1505 ms include the earlier calls, but the maximum restarted at
    // setValueAndResetMinMax, so it is the 3 ms call.
    assertEquals(Map.of("count", 3L, "duration_max_ms", 3L, "duration_sum_ms", 1505L, "max_call_detail", (long) Callback.getStrID("query c")),
        counter.getValuesAndResetMinMax(true));
    // The previous call reset the maximum, so with no calls since it is 0.
    assertEquals(0L, counter.getValuesAndResetMinMax(true).get("duration_max_ms"));
  }
}
