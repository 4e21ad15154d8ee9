package com.alvero.ui.tabs;

import com.alvero.ui.ClosableTabbedPane;

import org.jetbrains.annotations.NotNull;

/** A component that holds the tabbed pane where view actions open their views. */
public interface TabHolder {
  /**
   * The pane that view actions add their new tabs to.
   */
  @NotNull ClosableTabbedPane getTabbedPane();
}
