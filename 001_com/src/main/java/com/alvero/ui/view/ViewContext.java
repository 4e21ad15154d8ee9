package com.alvero.ui.view;

import com.alvero.ae.aq.c.updater.DbUpdater;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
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

  /** The live model of a profiled application; null for a snapshot opened from a file. */
  @Nullable
  DbUpdater getUpdater();
}
