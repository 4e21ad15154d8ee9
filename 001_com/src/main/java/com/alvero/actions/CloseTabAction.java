/*
 * Ctrl+F4 action that closes the selected tab of the nearest closable tab pane found by walking up
 * from the context's component.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.NullChecks;
import com.alvero.ui.ClosableTabPane;

import java.awt.Component;

public final class CloseTabAction extends AppAction {
  public CloseTabAction() {
    setName("Close Tab{T}");
    setAcceleratorFromText("control F4");
  }

  /**
   * Checks the component itself, then each parent, and returns the first ClosableTabPane whose
   * selected tab exists and is closable; a pane whose selected tab can't be closed is passed over,
   * and null means none qualifies.
   */
  @Nullable
  private ClosableTabPane findTabbedPane(@NotNull ActionContext ac) {
    Component comp = ac.getComponent();
    while (comp != null) {
      if (comp instanceof ClosableTabPane) {
        ClosableTabPane tabbedPane = (ClosableTabPane) comp;
        int tabIndex = tabbedPane.getSelectedIndex();
        boolean enabled = tabIndex >= 0 && tabbedPane.isTabClosable(tabIndex);
        if (enabled) {
          return tabbedPane;
        }
      }
      comp = comp.getParent();
    }
    return null;
  }

  @Override
  public void prepare(@NotNull ActionContext ac) {
    setEnabled(findTabbedPane(ac) != null);
  }

  @Override
  public void perform(@NotNull ActionContext ac) {
    // prepare enabled the action only when such a pane was found, so a null here fails at once.
    ClosableTabPane tabbedPane = NullChecks.requireNonNull(findTabbedPane(ac));
    tabbedPane.removeTabAt(tabbedPane.getSelectedIndex());
  }
}
