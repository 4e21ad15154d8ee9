package com.alvero.ak.table;

import com.alvero.ui.SwingUtils;
import com.alvero.util2.Checks;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps the table's navigation actions so that the lead row is scrolled into view after each.
 */
final class TableActions {
  private TableActions() {
  }

  /**
   * Wraps the named action of the table's hidden tree.
   */
  static void wrapEditorAction(@NotNull DataView<?> table, @NotNull String actionName) {
    // The tree has its own action map, separate from the table's.
    wrap(table, actionName, table.getTree().getActionMap());
  }

  /**
   * Wraps the named action of the table itself.
   */
  static void wrapAction(@NotNull DataView<?> table, @NotNull String actionName) {
    wrap(table, actionName, table.getActionMap());
  }

  private static void wrap(@NotNull DataView<?> table, @NotNull String actionName, @NotNull ActionMap actionMap) {
    // Nothing bound under this name is a programming error.
    final Action original = actionMap.get(actionName);
    if (original == null) {
      Checks.fail();
    }
    // Stored under the same name, so existing key bindings now reach the wrapper. Wrapping a name
    // twice nests wrappers and scrolls twice.
    actionMap.put(actionName, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The scroll comes after the original action, so it sees the selection that action set.
        original.actionPerformed(e);
        SwingUtils.ensureLeadRowVisible(table);
      }
    });
  }
}
