package com.alvero.ui.laf.paint;

import com.alvero.laf.metal.Theme;

import java.awt.Color;

/**
 * Paint colours of the look and feel that painters use directly.
 */
public final class Palette {
  private Palette() {
  }

  /** Drop shadows of floating windows (ShadowPanel): the popup shadow colour of the theme. */
  public static final class Shadow {
    /**
     * Read once when Shadow is initialised. A later change to the popup theme's shadowColor field
     * is not seen here.
     */
    public static final Color SHADOW = Theme.popupTheme.shadowColor;

    private Shadow() {
    }
  }
}
