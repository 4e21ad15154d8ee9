package com.alvero.ui;

import com.alvero.ae.action.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import javax.swing.JComponent;

/**
 * PopupMenus.attach under the name the inspections tree uses: the actions become the context menu
 * of the tree, replacing the one it had.
 */
public final class TreeActions {
  private TreeActions() {
  }

  /**
   * Both arguments go to PopupMenus.attach unchanged, including a null group.
   */
  public static void attach(@NotNull JComponent tree, @Nullable ActionGroup actions) {
    PopupMenus.attach(tree, actions);
  }
}
