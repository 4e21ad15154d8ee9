package com.alvero.youmonitor.build;

/**
 * Only constant. getEnd asserts this basis when the event's own duration is used.
 */
public enum TimeBasis {
  /**
   * Used timestamps represent inclusive time (i.e. they include
   * the time spent in any children)
   */
  INCLUSIVE;
}
