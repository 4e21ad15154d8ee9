package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

public interface Describable {
  String getTitle();

  String getDescription();

  /**
   * Receives a non-null marker.
   */
  void applyTo(@NotNull MemPartMarker aMarker);
}
