package com.alvero.ae.aq.timeline;

/**
 * Identifies a supported type of time scale
 *
 */
public enum ScaleType {
  /**
   * Static scale means that ticks have fixed size
   * and number of ticks in the time window will be changing depending on size of the window
   */
  STATIC,
  /**
   * Dynamic scale means that fixed number of ticks will be shown in the time window,
   * thus size of the {@link TimeScale} will be different for different time windows.
   */
  DYNAMIC;
}
