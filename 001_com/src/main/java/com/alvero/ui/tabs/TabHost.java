package com.alvero.ui.tabs;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ClosableTabPane;

/**
 * The view that holds the tab pane where actions open their result tabs; the session view
 * ({@link com.alvero.ui.view.ViewContext}) is one.
 */
public interface TabHost {
  @NotNull
  ClosableTabPane getTabs();

  /**
   * Both defaults return the same pane as getTabs, so an implementation supplies getTabs only.
   */
  @NotNull
  default ClosableTabPane getTabPane() {
    return getTabs();
  }

  @NotNull
  default ClosableTabPane getTabPanel() {
    return getTabs();
  }
}
