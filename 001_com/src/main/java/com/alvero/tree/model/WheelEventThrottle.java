package com.alvero.tree.model;

import com.alvero.ui.WheelUtil;

import java.awt.event.MouseWheelEvent;

import org.jetbrains.annotations.NotNull;

// Rejects wheel events that arrive shortly after the previous one but with the other "inverted" state.
public final class WheelEventThrottle {
  private static final long DEBOUNCE_MILLIS = 19L;
  private long lastEventTime;
  /** `true` if the last accepted event was "inverted", `false` otherwise. */
  private boolean lastState;


  // Returns `true` if the event should be accepted.
  public boolean accept(@NotNull MouseWheelEvent event) {
    long when = event.getWhen();
    boolean inverted = WheelUtil.isInverted(event);
    // A gap of at least DEBOUNCE_MILLIS starts a new burst and adopts this event's inverted state,
    // e.g. 10 then 29 accepts either state.
    if (when - lastEventTime >= DEBOUNCE_MILLIS) {
      lastEventTime = when;
      lastState = inverted;
      return true;
    }
    // Inside the window only events matching the burst's state pass; each accepted one extends the
    // window.
    if (lastState != inverted) { return false; }
    lastEventTime = when;
    return true;
  }
}
