package com.alvero.ui.view;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.ui.ClosableTabPane;

/**
 * The session view that actions open their result tabs in: the database it shows and its tab pane.
 * Actions find it in the action context under MenuKeys.VIEW.
 */
public interface ViewContext {
  @NotNull
  Database getDatabase();

  @NotNull
  ClosableTabPane getTabs();
}
