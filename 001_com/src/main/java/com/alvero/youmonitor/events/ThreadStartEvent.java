/*
 * Event marking a thread's start, holding its numeric id and the event that caused it.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.Event;

public class ThreadStartEvent extends BaseEvent {
  public final int threadId;

  public ThreadStartEvent(long time, int threadId, @Nullable Event cause) {
    super(time);
    this.threadId = threadId;
    this.cause = cause;
  }

  @NotNull
  @Override
  public String describe() {
    // Yields text such as Thread start ID=7 for threadId 7.
    return "Thread start ID=" + threadId;
  }
}
