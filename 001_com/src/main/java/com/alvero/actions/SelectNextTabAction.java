package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Platform;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import java.awt.EventQueue;

/**
 * Moves the selection in the enclosing ClosableTabPane one tab forward; it shares the pane
 * lookup with SelectPreviousTabAction.
 */
public final class SelectNextTabAction extends AppAction {

  public SelectNextTabAction() {
    setName("Select Next Tab{N}");
    setAcceleratorFromText(Platform.getHost().isMac() ? "meta RIGHT" : "alt RIGHT");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    final ClosableTabPane tabbedPane = Preconditions2.requireNonNull(SelectPreviousTabAction.findTabbedPane(context));
    // Selection events stay off while the switch runs, so listeners do not react to the
    // intermediate selection change.
    tabbedPane.setSelectionEventsEnabled(false);
    try {
      tabbedPane.selectNextTab();
    } finally {
      // re-enabled once the events queued by the switch have been processed
      EventQueue.invokeLater(() -> tabbedPane.setSelectionEventsEnabled(true));
    }
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    final ClosableTabPane tabbedPane = SelectPreviousTabAction.findTabbedPane(context);
    // Disabled when the focused component has no tabbed-pane ancestor or the pane has no tabs, so
    // perform can demand a non-null pane.
    setEnabled(tabbedPane != null && (tabbedPane.getTabCount() > 0));
  }

}
