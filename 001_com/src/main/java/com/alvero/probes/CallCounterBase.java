package com.alvero.probes;

import com.alvero.runtime.Callback;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see Counter
 */
public abstract class CallCounterBase extends Counter {
  private final boolean myIsMeasuredInMilliseconds;

  private long myDurationSum;
  private long myDurationMax;
  private long myCount;
  private String myMaxCallDetail;

  public CallCounterBase(String name, boolean isMeasuredInMilliseconds) {
    super(name);
    myIsMeasuredInMilliseconds = isMeasuredInMilliseconds;
  }

  @NotNull
  public final String getType() {
    return myIsMeasuredInMilliseconds ? "call" : "call_mks";
  }

  @NotNull
  public final HashMap<String,Long> getValuesAndResetMinMax(boolean doResetMinMax) {
    final long durationSum, durationMax, count;
    final String maxCallDetail;
    // Sum and count keep growing across calls, but the max and its detail are cleared on every
    // read, so each read reports the max for the interval since the previous read.
    synchronized (this) {
      durationSum = myDurationSum;
      durationMax = myDurationMax;
      count = myCount;
      maxCallDetail = myMaxCallDetail;
      myMaxCallDetail = null;
      myDurationMax = 0;
    }

    HashMap<String,Long> res = new HashMap<String,Long>();
    // A missing detail is reported as 0, and a present detail is reported as the ID that
    // Callback.getStrID returns for the string.
    res.put("max_call_detail", maxCallDetail == null ? 0 : (long) Callback.getStrID(maxCallDetail));
    res.put("count", count);
    res.put(myIsMeasuredInMilliseconds ? "duration_max_ms" : "duration_max_mks", durationMax);
    res.put(myIsMeasuredInMilliseconds ? "duration_sum_ms" : "duration_sum_mks", durationSum);
    return res;
  }

  /**
   * The same snapshot as {@link #getValuesAndResetMinMax(boolean)}, handed to the agent as a call
   * counter's values in nanoseconds, as {@link CallCounter} hands its own.
   */
  @Override
  public final void setValueAndResetMinMax(int definitionId) {
    final long durationSum, durationMax, count;
    final String maxCallDetail;
    synchronized (this) {
      durationSum = myDurationSum;
      durationMax = myDurationMax;
      count = myCount;
      maxCallDetail = myMaxCallDetail;
      myMaxCallDetail = null;
      myDurationMax = 0;
    }
    final ChronoUnit unit = myIsMeasuredInMilliseconds ? ChronoUnit.MILLIS : ChronoUnit.MICROS;
    final Duration sum = Duration.of(durationSum, unit);
    Callback.setCallCounterValue(definitionId, maxCallDetail, count, Duration.of(durationMax, unit).toNanos(), sum.getNano(), sum.getSeconds());
  }

  /**
   * @param durationSinceMethodStart (mks or ms, based on this {@link Counter}'s settings)
   * @param methodDescription can be null
   */
  public void update(final long durationSinceMethodStart, @Nullable Object methodDescription) {
    // Calls on threads that Callback marks to skip are left out of sum, count and max entirely.
    if (Callback.shouldSkipThread())
      return;

    synchronized (this) {
      myDurationSum += durationSinceMethodStart;

      // Only a strictly greater duration replaces the max, so of several equal durations the first
      // one keeps its detail.
      if (myDurationMax < durationSinceMethodStart) {
        myDurationMax = durationSinceMethodStart;
        // getDetail runs only here, inside the lock, when a new max is found.
        myMaxCallDetail = methodDescription != null ? getDetail(methodDescription) : null;
      }

      ++myCount;
    }
  }

  /**
   * This method will be executed only when current method call's duration appears new max
   * for time interval, so it'll be called infrequently,
   * and its results will be saved and used in metric's max-related time points.
   * Being called inside a probe, it is NOT EXPECTED TO TRIGGER OTHER PROBES.
   * @param methodDescription
   * @return detail to show why this measurement was the maximum
   */
  @Nullable
  public abstract String getDetail(@NotNull Object methodDescription);
}
