package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

/**
 * The objects an action opens when no single object is selected (MenuKeys.OBJECT_SET): a title
 * and description for the new tab, and the objects themselves, marked into the given marker.
 */
public interface ObjectSet {
  String getTitle();

  String getDescription();

  /**
   * The caller supplies the marker, so one marker can gather several sets.
   */
  void collect(@NotNull MemPartMarker into);
}
