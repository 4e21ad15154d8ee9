package com.alvero.ae.aq.timeline;

/**
 * Identifies modes in which clock values are displayed.
 */
public enum ClockMode {
  /**
   * Time values are displayed as uptime.
   */
  UPTIME,
  /**
   * Time values are displayed as clock time.
   */
  CLOCK_TIME
}
