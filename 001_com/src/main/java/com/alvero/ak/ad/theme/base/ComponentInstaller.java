package com.alvero.ak.ad.theme.base;

import com.alvero.ui.IconSet;
import com.alvero.util2.MathUtils;

import javax.swing.UIDefaults;

import org.jetbrains.annotations.NotNull;

public class ComponentInstaller {
  /**
   * Subclasses that assign fields in init() must leave those fields without initializers, or the
   * initializers reset them.
   */
  public ComponentInstaller() {
    this.init();
  }

  // Runs from the constructor, before subclass field initializers.
  public void init() {

  }

  /** Writes this installer's defaults; the look and feel calls it for every installer. */
  public final void install(@NotNull UIDefaults table, @NotNull IconSet icons) { applyDefaults(table, icons); }

  public void applyDefaults(@NotNull UIDefaults table, @NotNull IconSet icons) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (icons == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    MathUtils.check();
  }
}
