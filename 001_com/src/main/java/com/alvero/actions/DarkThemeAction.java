/*
 * The same radio-style binding as the bright variant, but for HiDpi.DARK under the name Dark.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.laf.HiDpi;
import com.alvero.ui.theme.ThemeSettings;

public final class DarkThemeAction extends SelectionRadioAction {

  public DarkThemeAction(@NotNull ThemeSettings themeFactory) {
    super(themeFactory, HiDpi.DARK);
    setName("Dark{k}");
  }
}
