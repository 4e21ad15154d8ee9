package com.alvero.ui;

import com.alvero.ae.action.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import javax.swing.JComponent;

/**
 * PopupMenus.attach under the name that its callers use: the actions become the context menu of
 * the table, replacing the one it had.
 */
public final class TreeExpansion {
  private TreeExpansion() {
  }

  /**
   * Both arguments go to PopupMenus.attach unchanged, including a null group.
   */
  public static void install(@NotNull JComponent table, @Nullable ActionGroup actions) {
    PopupMenus.attach(table, actions);
  }
}
