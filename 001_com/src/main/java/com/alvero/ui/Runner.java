package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/** A selected-objects query that marks its objects in run (Describable under the name the callee query uses). */
public interface Runner extends Describable {
  /** Marks the query's objects. */
  void run(@NotNull MemPartMarker marker);

  /**
   * Forwards to run, so implementors write only run and callers can use applyTo.
   */
  @Override
  default void applyTo(@NotNull MemPartMarker marker) {
    run(marker);
  }
}
