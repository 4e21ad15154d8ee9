/*
 * Event with only a timestamp, whose describe text is the fixed word "empty".
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;

public class EmptyEvent extends BaseEvent {
  public EmptyEvent(long time) {
    super(time);
  }

  @NotNull
  @Override
  public String describe() {
    return "empty";
  }
}
