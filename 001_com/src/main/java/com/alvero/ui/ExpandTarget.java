package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/** The {@link Describable} of a selected group row (MenuKeys.SELECTED_NODE); markMembers marks its objects. */
public interface ExpandTarget extends Describable {
  void markMembers(@NotNull MemPartMarker marker);

  /**
   * Applying this Describable marks the row's members with the given marker.
   */
  @Override
  default void applyTo(@NotNull MemPartMarker marker) {
    markMembers(marker);
  }
}
