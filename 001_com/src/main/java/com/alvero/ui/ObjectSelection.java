package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/** The selected objects (MenuKeys.SELECTION) as the quick info panel reads them: an ObjectSet whose collect is named markObjects. */
public interface ObjectSelection extends ObjectSet {
  /**
   * Only an alias; implementers override collect, not this.
   */
  default void markObjects(@NotNull MemPartMarker marker) {
    collect(marker);
  }
}
