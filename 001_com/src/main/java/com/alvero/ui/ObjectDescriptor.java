package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/** An ObjectSet as the merged-paths view provides it: it writes markObjects, and collect hands on to it. */
public interface ObjectDescriptor extends ObjectSet {
  void markObjects(@NotNull MemPartMarker marker);

  @Override
  default void collect(@NotNull MemPartMarker into) {
    markObjects(into);
  }
}
