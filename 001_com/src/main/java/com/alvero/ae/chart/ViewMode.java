/*
 * Unit in which chart values are shown. toPerSecond maps BYTE and NUMBER to their per-second modes
 * and throws UnsupportedOperationException for every other mode.
 */
package com.alvero.ae.chart;

public enum ViewMode {
  BYTE,
  BYTES_PER_SEC,
  NS,
  NUMBER,
  NUMBER_PER_SEC,
  PERCENT,
  UNKNOWN;

  public ViewMode perSecond() { return toPerSecond(); }

  public ViewMode toPerSecond() {
    return switch (this) {
      case BYTE -> BYTES_PER_SEC;
      case NUMBER -> NUMBER_PER_SEC;
      default -> throw new UnsupportedOperationException(name());
    };
  }
}
