/*
 * Opens an Exceptions tab for the selected snapshot. The static createView builds a tab keyed by
 * the exceptions icon. Its content supplier shows a panel with help buttons for HPROF and Portable
 * Heap Dump snapshots, and shows the exception profiling view for any other kind. The action
 * enables whenever a selection is present, and perform attaches the built tab to that selection's
 * tabs.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.ui.ActionResources;
import com.alvero.ui.RowPanel;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.exceptions.ExceptionsView;
import com.alvero.ui.view.ViewContext;
import com.alvero.ae.welcome.TabBuilder;

import javax.swing.JComponent;

public final class ExceptionsAction extends AppAction {
  @NotNull
  private final ServiceComponent snapshot;

  public ExceptionsAction(@NotNull ServiceComponent snapshot) {
    this.snapshot = snapshot;
    setName("Exceptions{x}");
    setSmallIcon(this.snapshot.getIcons().exceptionsIcon);
  }

  @NotNull
  public static TabBuilder<JComponent> createView(@NotNull ServiceComponent service, @NotNull Database database) {
    return TabBuilder.create()
        .named("Exceptions")
        .withKey(service.getIcons().exceptionsIcon)
        .withContent(() -> {
          // HPROF and PHD are checked before the general view, so ExceptionsView is built only for
          // other snapshot kinds; the two branches differ only in the help link that names the
          // format.
          if (database.isHprof()) {
            return new RowPanel()
                .addComponent(HelpAction.createHelpButton(ActionResources.EXCEPTION_PROFILING, null, "Exception profiling"))
                .addTextLines(" results are not available in ")
                .addComponent(HelpAction.createHelpButton(ActionResources.Labels.HPROF_SNAPSHOTS, null, "HPROF snapshots"))
                .asFilledPanel();
          }

          if (database.isPhd()) {
            return new RowPanel()
                .addComponent(HelpAction.createHelpButton(ActionResources.EXCEPTION_PROFILING, null, "Exception profiling"))
                .addTextLines(" results are not available in ")
                .addComponent(HelpAction.createHelpButton(ActionResources.Labels.PORTABLE_HEAP_DUMP, null, "Portable Heap Dump"))
                .asFilledPanel();
          }
          return ExceptionsView.createView(service, database);
        });
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    setEnabled(ctx.has(MenuKeys.SELECTION));
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    // prepare enables the action only when this key is present, and perform relies on that when it
    // calls getDatabase without a null check.
    ViewContext selection = ctx.get(MenuKeys.SELECTION);
    createView(snapshot, selection.getDatabase())
        .attachTo(selection.getTabs());
  }
}
