/*
 * Opens an Allocations tab for the database of the current view. The static builder is shared by
 * perform and any other caller: it sets the title and icon, and its content factory decides what
 * the tab shows from the snapshot format. prepare enables the action only when the context holds a
 * view context, which perform then reads for both the database and the container the tab opens in.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.ui.ActionResources;
import com.alvero.ui.AllocationsPanel;
import com.alvero.ui.RowPanel;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.view.ViewContext;
import com.alvero.ae.welcome.TabBuilder;

import javax.swing.JComponent;

public final class AllocationsAction extends AppAction {

  @NotNull
  private final ServiceComponent session;

  @NotNull
  public static TabBuilder<JComponent> createAllocationView(@NotNull final ServiceComponent session, @NotNull final Database db) {
    return TabBuilder
        .create()
        .setTitle("Allocations")
        .setIcon(session.getIcons().allocationsIcon)
        .setContentFactory(() -> {
          if (db.isHprof()) {
            return new RowPanel().addComponent(HelpAction.createHelpButton(ActionResources.ALLOCATION_PROFILING, null, "Allocation profiling"))
                .addTextLines(" results are not available in ")
                .addComponent(HelpAction.createHelpButton(ActionResources.SnapshotFormats.HPROF_SNAPSHOTS, null, "HPROF snapshots"))
                .asFilledPanel();
          } else if (db.isPhd()) {
            return new RowPanel()
                .addComponent(HelpAction.createHelpButton(ActionResources.ALLOCATION_PROFILING, null, "Allocation profiling"))
                .addTextLines(" results are not available in ")
                .addComponent(HelpAction.createHelpButton(ActionResources.SnapshotFormats.PORTABLE_HEAP_DUMP, null, "Portable Heap Dump"))
                .asFilledPanel();
          } else {
            return new AllocationsPanel(session, db, null);
          }
        });
  }

  public AllocationsAction(@NotNull ServiceComponent session) {
    this.session = session;
    setName("Allocations{A}");
    setSmallIcon(this.session.getIcons().allocationsIcon);
  }

  @Override
  public void prepare(@NotNull final ActionContext context) {
    // Without a view context, perform would have no database or container, so the action stays
    // disabled.
    setEnabled(context.hasData(MenuKeys.VIEW_CONTEXT));
  }

  @Override
  public void perform(@NotNull final ActionContext context) {
    final ViewContext ctx = context.get(MenuKeys.VIEW_CONTEXT);
    createAllocationView(session, ctx.getDatabase())
        .openIn(ctx.getContainer());
  }

}
