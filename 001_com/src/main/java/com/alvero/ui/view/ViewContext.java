package com.alvero.ui.view;

import com.alvero.ae.aq.c.updater.DbUpdater;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.Database;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ui.menu.MenuHost;
import com.alvero.ui.tabs.TabHost;
import com.alvero.ui.workspace.ActionTarget;

/**
 * The session view that actions open their result tabs in: the database it shows and its tab pane.
 * Actions find it in the action context under MenuKeys.VIEW.
 */
public interface ViewContext extends TabHost, ActionTarget, MenuHost {
  /**
   * Also returned as getSource and getSnapshot through ActionTarget.
   */
  @NotNull
  Database getDatabase();

  /**
   * Declared by both TabHost and ActionTarget; one implementation serves both.
   */
  @NotNull
  ClosableTabPane getTabs();

  /** The application's services the view was opened with. */
  @NotNull
  ServiceComponent getSession();

  /** The same as {@link #getSession()}, under the name the actions use. */
  @NotNull
  default ServiceComponent getWindow() {
    return getSession();
  }

  /** The same as {@link #getTabs()}, under the name the actions use. */
  @NotNull
  default ClosableTabPane getContainer() {
    return getTabs();
  }

  /** The tab pane result views are submitted to. */
  @NotNull
  default ClosableTabPane tasks() {
    return getTabs();
  }

  /** The same as {@link #getDatabase()}, under the name the actions use. */
  @Override
  @NotNull
  default Database getSource() {
    return getDatabase();
  }

  /** The same as {@link #getSession()}, under the name the actions use. */
  @Override
  @NotNull
  default ServiceComponent getComponent() {
    return getSession();
  }

  /** Further panels open as new tabs of the view. */
  @Override
  @NotNull
  default Builder getBuilder() {
    // Looks the pane up on each call, so panels go to whatever getTabs returns at that moment.
    return (title, icon, panel) -> getTabs().addTab(title, icon, panel);
  }

  /** The live model of a profiled application; null for a snapshot opened from a file. */
  @Nullable
  DbUpdater getUpdater();
}
