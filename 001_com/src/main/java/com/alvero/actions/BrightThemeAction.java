/*
 * A radio-style action that binds the theme settings to HiDpi.BRIGHT under the menu name Bright.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.laf.HiDpi;
import com.alvero.ui.theme.ThemeSettings;

public final class BrightThemeAction extends SelectionRadioAction {

  public BrightThemeAction(@NotNull ThemeSettings themeFactory) {
    super(themeFactory, HiDpi.BRIGHT);
    setName("Bright{h}");
  }
}
