package com.alvero.util;

import com.alvero.annotations.Nullable;
import com.alvero.support.TimerHolder;

/** {@link TimerHolder} under the name that the views use. */
public final class Holder<T> extends TimerHolder<T> {
  /**
   * Starts empty; the other constructor sets a first value.
   */
  public Holder() {
  }

  public Holder(@Nullable T value) {
    super(value);
  }
}
