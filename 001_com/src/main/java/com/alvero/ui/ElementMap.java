package com.alvero.ui;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the element under a point of a rendered text: the element itself, or the index of a
 * clickable part (-1 where there is none).
 */
public interface ElementMap<UiComponentType, ElementType> {

  /**
   * Null when no element lies at the point.
   */
  @Nullable Object elementAt(int x, int y);

  int selectableIndexAt(int x, int y);
}
