package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

public interface Describable extends SelectionSource, ObjectSelector {
  String getTitle();

  String getDescription();

  /**
   * Receives a non-null marker.
   */
  void applyTo(@NotNull MemPartMarker aMarker);

  /** The ObjectSet form of applyTo, so a Describable serves every reader of the selected objects. */
  @Override
  default void collect(@NotNull MemPartMarker into) {
    applyTo(into);
  }
}
