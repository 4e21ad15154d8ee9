package com.alvero.ui.workspace;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.ui.ClosableTabPane;

/**
 * Where an action opens its result: the snapshot it reads, the tabs it adds the new view to, and
 * the application services the view is built with (a snapshot's session panel).
 */
public interface ActionTarget {
  @NotNull
  Database getSource();

  /**
   * Another name for getSource; implementations supply getSource only.
   */
  @NotNull
  default Database getSnapshot() { return getSource(); }

  /**
   * Also declared by TabHost; ViewContext implements both with one method.
   */
  @NotNull
  ClosableTabPane getTabs();

  @NotNull
  ServiceComponent getComponent();
}
