/*
 * Opens a Memory tab for the selected snapshot. The static createView returns a tab keyed by the
 * memory icon, whose content is a MemoryView that starts on telemetry. Telemetry databases get a
 * view with no marker and the selection's updater. Other databases get a view over the heap's
 * marker covering all objects, or over a null marker when there is no heap part. The action
 * enables whenever a selection exists, and perform passes the selection's updater along.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.MemoryView;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.aq.c.updater.DbUpdater;
import com.alvero.ui.view.ViewContext;
import com.alvero.ae.welcome.TabBuilder;

/**
 * Shown views:
 * <ol>
 * <li>Memory</li>
 * </ol>
 */
public final class MemoryAction extends AppAction {
  @NotNull
  public static TabBuilder<MemoryView> createView(@NotNull ServiceComponent service, @NotNull Database database, @Nullable DbUpdater updater) {
    return TabBuilder.create()
        .named("Memory")
        .withKey(service.getIcons().memoryIcon)
        .withContent(() -> {
          // Telemetry snapshots pass a null marker, a null value and an empty title together with
          // the updater, so this is the only branch that uses the updater.
          if (database.getType().isTelemetry()) {
            return new MemoryView(
                service, database, null, null, "", updater, MemoryView.InitialSelection.SELECT_TELEMETRY);
          }

          Heap heap = database.getMemPart();

          //noinspection ConstantConditions
          MemPartMarker marker = heap != null ? heap.getMemPartMarker() : null;
          return new MemoryView(service,
              database,
              marker,
              "All objects (reachable and unreachable)",
              MemoryView.InitialSelection.SELECT_TELEMETRY);
        });
  }

  @NotNull
  private final ServiceComponent snapshot;

  public MemoryAction(@NotNull ServiceComponent snapshot) {
    this.snapshot = snapshot;
    setName("Memory{M}");
    setSmallIcon(snapshot.getIcons().memoryIcon);
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    ViewContext selection = ctx.get(MenuKeys.SELECTION);
    Database database = selection.getDatabase();
    DbUpdater updater = selection.getUpdater();
    createView(snapshot, database, updater)
        .attachTo(selection.getTabs());
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    setEnabled(ctx.has(MenuKeys.SELECTION));
  }
}
