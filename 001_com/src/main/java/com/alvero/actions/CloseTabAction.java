package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.NullChecks;
import com.alvero.ui.TabbedPane;

import java.awt.Component;

public final class CloseTabAction extends AppAction {
  public CloseTabAction() {
    setName("Close Tab{T}");
    setAcceleratorFromText("control F4");
  }

  @Nullable
  private TabbedPane findTabbedPane(@NotNull ActionContext ac) {
    Component comp = ac.getComponent();
    while (comp != null) {
      if (comp instanceof TabbedPane) {
        TabbedPane tabbedPane = (TabbedPane) comp;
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
    // Looks up the pane again rather than caching it, so the result reflects the context at the
    // moment of invocation.
    TabbedPane tabbedPane = NullChecks.requireNonNull(findTabbedPane(ac));
    tabbedPane.removeTabAt(tabbedPane.getSelectedIndex());
  }
}
