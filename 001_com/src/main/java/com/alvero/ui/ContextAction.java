package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/** The {@link Describable} a call tree offers for its selected node (MenuKeys.CONTEXT_MENU); run marks its objects. */
public interface ContextAction extends Describable {
  void run(@NotNull MemPartMarker marker);

  /**
   * Applying this Describable runs run with the same marker.
   */
  @Override
  default void applyTo(@NotNull MemPartMarker marker) {
    run(marker);
  }
}
