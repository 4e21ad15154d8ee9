/*
 * Base for event records that expose only a detail string through getDetail; describe and
 * getDisplayName are final and always throw.
 */
package com.alvero.youmonitor.events;

import com.alvero.youmonitor.MeasurableRecord;

import org.jetbrains.annotations.NotNull;

public abstract class DetailedEvent extends MeasurableRecord {
  public static final boolean DEBUG = false;

  /**
   * Package-private, so every subclass must live in this package.
   */
  DetailedEvent(long startTime) {
    super(startTime);
  }

  @Override
  public final @NotNull String describe() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final @NotNull String getDisplayName() {
    throw new UnsupportedOperationException();
  }

  protected abstract @NotNull String getDetail();
}
