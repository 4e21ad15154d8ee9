package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/** The selected objects (MenuKeys.SELECTION) as FindPathsAction reads them: an ObjectSet whose collect is named fill. */
public interface SelectionSource extends ObjectSet {
  /**
   * Adds the selected objects to the given marker through collect.
   */
  default void fill(@NotNull MemPartMarker into) {
    collect(into);
  }
}
