/*
 * Maps a point to a part index through the owning Row, and returns -1 or null when no part lies
 * under the point.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves coordinates to the parts of the owning {@link Row}.
 */
public abstract class HitTestAdapter<UiComponentType, ElementType> implements ElementRenderer<UiComponentType, ElementType> {
  @NotNull
  private final Row owner;

  public HitTestAdapter(@NotNull Row owner) {
    this.owner = owner;
  }

  @Nullable
  @Override
  public final Object getValueAt(int x, int y) {
    Row owner = this.owner;
    int index = owner.indexAt(x, y);
    return (index == -1) ? null : owner.valueAt(index);
  }

  @Override
  public final int getIntValueAt(int x, int y) {
    Row owner = this.owner;
    int index = owner.indexAt(x, y);
    if (index == -1) {
      return -1;
    }

    Style style = owner.styleAt(index);
    // Only underlined parts count as hits; a point over a part with no style or a non-underlined
    // style also gives -1.
    return style != null && style.isUnderlined() ? index : -1;
  }
}
