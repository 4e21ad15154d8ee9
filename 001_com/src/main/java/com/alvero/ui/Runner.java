package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/** A selected-objects query that marks its objects in execute (Describable under the name the callee query uses). */
public interface Runner extends Describable {
  /** Marks the query's objects. */
  void run(@NotNull MemPartMarker marker);

  default void execute(@NotNull MemPartMarker marker) {
    run(marker);
  }

  @Override
  default void applyTo(@NotNull MemPartMarker marker) {
    execute(marker);
  }
}
