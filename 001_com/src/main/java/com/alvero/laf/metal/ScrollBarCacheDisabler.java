package com.alvero.laf.metal;

import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

import com.alvero.util2.FieldAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Clears the private useCachedValue flag of BasicScrollBarUI through reflection. Only that class
 * and its subclasses declare the field, so other UIs are left untouched.
 */
public final class ScrollBarCacheDisabler {
  /**
   * Sets {@code useCachedValue} of the bar's UI to false,
   * if that UI is a {@link BasicScrollBarUI}.
   */
  public static void disableCachedValue(@Nullable final JScrollBar bar) {
    if (bar == null) {
      return;
    }
    final Object ui = bar.getUI();
    if (!(ui instanceof BasicScrollBarUI)) {
      return;
    }
    final BasicScrollBarUI scrollBarUI = (BasicScrollBarUI)ui;
    try {
      // Any reflective failure, such as a renamed field, is rethrown unchecked.
      new FieldAccessor<Boolean>(BasicScrollBarUI.class, "useCachedValue").set(scrollBarUI, false);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }
}
