package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/**
 * A Describable as the merged-paths view provides it (MenuKeys.DESCRIPTOR): it writes markObjects,
 * and applyTo and collect hand on to it.
 */
public interface ObjectDescriptor extends Describable {
  /**
   * Implement only this; applyTo and collect both route to it.
   */
  void markObjects(@NotNull MemPartMarker marker);

  @Override
  default void applyTo(@NotNull MemPartMarker marker) {
    markObjects(marker);
  }

  @Override
  default void collect(@NotNull MemPartMarker into) {
    markObjects(into);
  }
}
