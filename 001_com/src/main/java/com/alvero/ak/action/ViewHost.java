/*
 * Base for a host holding app resources and update preferences, whose subclass supplies the item
 * behind its refresh button. createRefreshButton builds a button labelled Refresh that, when
 * pressed, first runs the caller's runnable and then passes the same event to the item. It also
 * sets an icon from the thread pool resources, hover text through ComponentDecorator and the
 * disableable mark.
 */
package com.alvero.ak.action;

import com.alvero.ui.SwingUtils;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.dbupdate.DbUpdater;
import com.alvero.di.AppComponent2;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class ViewHost {
  @NotNull
  private final AppComponent2 resources;

  @NotNull
  private final DbUpdater.Preferences preferences;

  public ViewHost(@NotNull AppComponent2 resources, @NotNull DbUpdater.Preferences preferences) {
    this.resources = resources;
    this.preferences = preferences;
  }

  public abstract @NotNull MenuAction createItem();

  public @NotNull DbUpdater.Preferences getPreferences() {
    return preferences;
  }

  public @NotNull JComponent createRefreshButton(@NotNull Runnable actionPerformer) {
    // Each call creates its own item, so separate refresh buttons never share one.
    MenuAction refreshItem = createItem();
    JButton button = SwingUtils.createButton("Refresh", null, event -> {
      actionPerformer.run();
      refreshItem.actionPerformed(event);
    }, false);
    button.setIcon(resources.getThreadPool().refreshIcon);
    ComponentDecorator.getInstance().setText(button, "Refresh this view.\n" +
                                                     "It does not automatically refresh for performance considerations.\n");
    SwingUtils.markDisableable(button);
    return button;
  }
}
