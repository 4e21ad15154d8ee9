package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/** The selected objects (MenuKeys.SELECTION) as the selected-objects actions read them: an ObjectSet whose collect is named fillMarker. */
public interface ObjectSelector extends ObjectSet {
  /**
   * Only an alias; implementers override collect, not this.
   */
  default void fillMarker(@NotNull MemPartMarker into) {
    collect(into);
  }
}
