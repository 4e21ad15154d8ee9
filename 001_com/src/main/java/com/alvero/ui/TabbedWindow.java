/*
 * Tabbed pane that holds a service component and a Database and registers itself under
 * PropertyKeys.tabbedView when it is constructed. Both addTab overloads insert the new tab just
 * after the selected one and then select it.
 */
package com.alvero.ui;

import com.alvero.injection.ServiceComponent;
import com.alvero.graph.Database;
import com.alvero.ui.context.ComponentBinding;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.util2.ThreadAsserts;

import java.awt.Component;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TabbedWindow extends ClosableTabbedPane {
  @NotNull
  public final ServiceComponent settings;

  @NotNull
  private final Database context;

  public TabbedWindow(@NotNull ServiceComponent settings, @NotNull Database context) {
    super();
    // The constructor must run on the event dispatch thread unless ThreadAsserts allows otherwise.
    ThreadAsserts.assertOnEdtUnlessAllowed();
    this.settings = settings;
    this.context = context;
    new ComponentBinding<>(this, PropertyKeys.tabbedView, () -> this);
  }

  @Override
  public void addTab(String title, Component component) {
    addTab(title, null, component);
  }

  @Override
  public void addTab(@NotNull String title, @Nullable Icon icon, @NotNull Component component) {
    // getSelectedIndex is -1 when there are no tabs, so the first tab goes to index 0. If tab 2 is
    // selected, the new tab goes to index 3.
    insertTab(title, icon, component, null, this.getSelectedIndex() + 1);
    setSelectedComponent(component);
  }

  @NotNull
  public Database getContext() {
    return this.context;
  }

  /**
   * Returns the same object as getContext.
   */
  @NotNull
  public Database getDatabase() {
    return getContext();
  }
}
