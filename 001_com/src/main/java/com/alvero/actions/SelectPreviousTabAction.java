package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Platform;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import java.awt.EventQueue;

import javax.swing.JComponent;

/**
 * Moves the selection one tab back in the enclosing ClosableTabPane, with events muted during
 * the switch as in SelectNextTabAction.
 */
public final class SelectPreviousTabAction extends AppAction {

  public SelectPreviousTabAction() {
    setName("Select Previous Tab{P}");
    setAcceleratorFromText(Platform.getHost().isMac() ? "meta LEFT" : "alt LEFT");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // The pane is non-null here only because prepare disables the action when findTabbedPane
    // returns null.
    final ClosableTabPane tabbedPane = Preconditions2.requireNonNull(findTabbedPane(context));
    tabbedPane.setSelectionEventsEnabled(false);
    try {
      tabbedPane.selectPreviousTab();
    } finally {
      // re-enabled once the events queued by the switch have been processed
      EventQueue.invokeLater(() -> tabbedPane.setSelectionEventsEnabled(true));
    }
  }

  /**
   * Returns the context component itself if it is a ClosableTabPane, otherwise its nearest such
   * ancestor, or null; also used by SelectNextTabAction.
   */
  @Nullable2
  static ClosableTabPane findTabbedPane(@NotNull ActionContext context) {
    final JComponent c = context.getComponent();
    return SwingUtils.getSelfOrAncestorOfClass(ClosableTabPane.class, c);
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    final ClosableTabPane tabbedPane = findTabbedPane(context);
    setEnabled(tabbedPane != null && (tabbedPane.getTabCount() > 0));
  }

}
