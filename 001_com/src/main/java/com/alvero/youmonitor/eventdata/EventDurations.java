/*
 * Measures the time covered by the events a filter accepts, counting overlapping intervals once,
 * and can cap that total at the session's duration; null means no event was accepted.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.MutableFlag;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

import java.util.List;

final class EventDurations {
  @Nullable2
  public static Long computeCappedDuration(@NotNull BuildInfo session,
                                           @NotNull EventFilter eventFilter,
                                           @NotNull List<? extends Event> events) {
    Long result = computeDuration(eventFilter, events);
    return result == null ? null : Math.min(result, session.getDuration());
  }

  @Nullable2
  public static Long computeDuration(@NotNull EventFilter eventFilter,
                                     @NotNull List<? extends Event> eventList) {
    MutableFlag sawSuitableEvents = new MutableFlag();
    long result = 0;
    long tEnd = 0;
    for (Event e : eventList) {
      if (!eventFilter.acceptEvent(e)) {
        continue;
      }
      sawSuitableEvents.setValue(true);
      long end = e.getEndTime();
      // tEnd is the latest end seen so far, and the merge relies on the list being ordered by
      // start time. Example: [0,10], [5,8], [7,15] adds 10, then nothing since 8 is not past 10,
      // then 15 - 10 = 5, for a total of 15.
      if (e.getStartTime() < tEnd) {
        // nested at invocation, add only remaining part
        if (end > tEnd) {
          result += (end - tEnd);
          tEnd = end;
        }
      } else {
        result += (end - e.getStartTime());
        tEnd = end;
      }
    }
    return sawSuitableEvents.getValue() ? result : null;
  }
}
