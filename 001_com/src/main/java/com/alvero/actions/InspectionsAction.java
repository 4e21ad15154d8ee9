/*
 * Opens an Inspections tab for the selected snapshot. The static createView returns a tab keyed by
 * the inspections icon. For JFR snapshots its content is a plain note. For other snapshots it is
 * an inspection panel given the database, the heap's root set when a heap part exists, and a flag.
 * The action enables whenever a selection is present.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.ui.RowPanel;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ui.view.ViewContext;
import com.alvero.ae.welcome.TabBuilder;

import javax.swing.JComponent;

/**
 * Shown views:
 * <ol>
 * <li>Inspections</li>
 * </ol>
 */
public final class InspectionsAction extends AppAction {
  @NotNull
  public static TabBuilder<JComponent> createView(@NotNull ServiceComponent service, @NotNull Database database) {
    return TabBuilder.create()
        .named("Inspections")
        .withKey(service.getIcons().inspectionsIcon)
        .withContent(() -> {
          if (database.isJfr()) {
            return new RowPanel()
                .addTextLines("Inspections are not available for a JFR snapshot")
                .asFilledPanel();
          }

          // Snapshots without a heap part still get the panel, with a null root set. The last
          // argument is true only when the snapshot is neither HPROF nor Portable Heap Dump, so it
          // is false for an HPROF file.
          Heap heap = database.getMemPart();
          return new InspectionPanel2(service,
              database,
              heap != null ? heap.getRootSet() : null,
              !database.isHprof() && !database.isPhd());
        });
  }

  @NotNull
  private final ServiceComponent snapshot;

  public InspectionsAction(@NotNull ServiceComponent snapshot) {
    this.snapshot = snapshot;
    setName("Inspections{I}");
    setSmallIcon(snapshot.getIcons().inspectionsIcon);
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    setEnabled(ctx.has(MenuKeys.SELECTION));
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    ViewContext selection = ctx.get(MenuKeys.SELECTION);
    createView(snapshot, selection.getDatabase())
        .attachTo(selection.getTabs());
  }
}
