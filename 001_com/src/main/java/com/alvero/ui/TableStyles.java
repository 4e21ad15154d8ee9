package com.alvero.ui;

import com.alvero.ae.action.AppAction;
import com.alvero.annotations.NotNull;

import java.util.List;

import javax.swing.JComponent;

/**
 * PopupMenus.attach under the name that its callers use: the actions become the context menu of
 * the table, replacing the one it had.
 */
public final class TableStyles {
  private TableStyles() {
  }

  /**
   * Takes a list of actions instead of a group; PopupMenus.attach is called with that list.
   */
  public static void apply(@NotNull JComponent table, @NotNull List<? extends AppAction> actions) {
    PopupMenus.attach(table, actions);
  }
}
