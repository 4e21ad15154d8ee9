package com.alvero.probes;

/**
 * 0 means there is no row
 */
public class ProbeConstants {
  public static final int NO_ROW = 0;

  /**
   * Zero and any negative value count as "no row", so a caller must not treat a negative row as a
   * valid index.
   */
  public static boolean shouldIgnoreRow(int row) {
    return row <= 0;
  }
}
