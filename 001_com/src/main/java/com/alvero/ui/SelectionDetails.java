package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/**
 * A Describable whose implementors name applyTo addObjectsTo: it adds the objects it describes to
 * the given marker.
 */
public interface SelectionDetails extends Describable {
  void addObjectsTo(@NotNull MemPartMarker target);

  /**
   * Forwards to addObjectsTo, so implementors write only that and callers can use applyTo.
   */
  @Override
  default void applyTo(@NotNull MemPartMarker aMarker) {
    addObjectsTo(aMarker);
  }
}
