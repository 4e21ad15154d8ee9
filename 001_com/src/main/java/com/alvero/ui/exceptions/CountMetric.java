package com.alvero.ui.exceptions;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RawValueMetric;
import com.alvero.snapshot.ThreadInfo;

/**
 * A count column over the frames of a merged call tree: subclasses give the count of a frame
 * (getSampleValue) and the column name. Threads are merged, so a thread reads the frame's count.
 */
public abstract class CountMetric extends RawValueMetric {
  @Override
  public long getValueFor(@NotNull ProfilingSession session, int frameId) {
    // The session is ignored. Every frame reads its count from getSampleValue.
    return getSampleValue(frameId);
  }

  @Override
  public long getThreadValue(@NotNull ThreadInfo thread, int frameId) {
    return getSampleValue(frameId);
  }

  @Override
  public long getValueForThread(@NotNull ProfilingSession session, @NotNull ThreadInfo thread, int frameId) {
    // Goes through getThreadValue, so a subclass overriding it changes this result too.
    return getThreadValue(thread, frameId);
  }

  @Override
  @NotNull
  public String getDescription() {
    // The description is the column name.
    return getName();
  }

  @Override
  public boolean isAvailable() {
    // Always available; no condition is checked.
    return true;
  }
}
