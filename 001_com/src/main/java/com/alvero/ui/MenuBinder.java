package com.alvero.ui;

import com.alvero.ae.action.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import javax.swing.JComponent;

/** Attaches a context menu to a component ({@link PopupMenus#install}) under the name its callers use. */
public final class MenuBinder {
  private MenuBinder() {}

  /**
   * A null menu is passed on to PopupMenus.install as is.
   */
  public static void bindMenu(@NotNull JComponent component, @Nullable ActionGroup menu) {
    PopupMenus.install(component, menu);
  }
}
