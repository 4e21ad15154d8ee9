/*
 * Holds one counter value that callers overwrite, clamped at zero, and reports it as a one-entry
 * map under "value", ignoring the reset flag.
 */
package com.alvero.probes;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class AbsoluteValueCounter extends Counter {
  private long myValue;

  public AbsoluteValueCounter(@NotNull String counterName) {
    super(counterName);
  }

  @NotNull
  @Override
  public final String getType() {
    return "absolute_value";
  }

  @NotNull
  @Override
  public final HashMap<String, Long> getValuesAndResetMinMax(boolean resetMiMax) {
    final long value;
    // The lock is shared with setValue, so the long is read whole and the latest write is visible.
    synchronized (this) {
      value = myValue;
    }
    final HashMap<String, Long> res = new HashMap<String, Long>();
    res.put("value", value);
    return res;
  }

  /**
   * @param newValue new value for a counter (non-negative)
   */
  public void setValue(long newValue) {
    synchronized (this) {
      // Negative inputs are stored as 0; for example, setValue(-5) later reports 0.
      myValue = Math.max(newValue, 0);
    }
  }
}
