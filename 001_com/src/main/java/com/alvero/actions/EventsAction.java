/*
 * Opens an Events tab for the selected snapshot. The static createView builds a tab keyed by the
 * events icon, and its content supplier picks the view from the database type. HPROF and Portable
 * Heap Dump snapshots get a panel with help buttons saying events are not available, and JFR
 * snapshots get the flight recorder event view. Any other snapshot gets a range events view fed
 * through an observable source built on the database. The action enables whenever the context
 * carries a selection, and perform attaches the built tab to that selection's tabs.
 */
package com.alvero.actions;

import app.hash.IntObjectMap;
import com.alvero.annotations.NotNull;
import com.alvero.rx.ObservableSources;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.ui.ActionResources;
import com.alvero.ui.RowPanel;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.calltree.FilterMode;
import com.alvero.ae.calltree.RangeEventsView;
import com.alvero.ae.flightrecorder.JfrEvents;
import com.alvero.ui.view.ViewContext;
import com.alvero.ae.welcome.TabBuilder;

import javax.swing.JComponent;

public final class EventsAction extends AppAction {
  /**
   * Static so that code other than this action can build the same tab for a database.
   */
  @NotNull
  public static TabBuilder<JComponent> createView(@NotNull ServiceComponent service, @NotNull Database database) {
    return TabBuilder.create()
        .named("Events")
        .withKey(service.getIcons().eventsIcon)
        .withContent(() -> {
          if (database.isHprof()) {
            return new RowPanel()
                .addComponent(HelpAction.createHelpButton(ActionResources.EVENTS, null, "Events"))
                .addTextLines(" are not available in ")
                .addComponent(HelpAction.createHelpButton(ActionResources.Labels.HPROF_SNAPSHOTS, null, "HPROF snapshots"))
                .asFilledPanel();
          }

          if (database.isPhd()) {
            return new RowPanel()
                .addComponent(HelpAction.createHelpButton(ActionResources.EVENTS, null, "Events"))
                .addTextLines(" are not available in ")
                .addComponent(HelpAction.createHelpButton(ActionResources.Labels.PORTABLE_HEAP_DUMP, null, "Portable Heap Dump"))
                .asFilledPanel();
          }

          if (database.isJfr()) {
            return JfrEvents.createView(service, database);
          } else {
            // The range view starts with a null argument, an empty int-keyed map and the default
            // filter mode, and it receives delta from the observable source created on the
            // database.
            return ObservableSources.createFromSource(database, delta -> new RangeEventsView(
                service, database, null, new IntObjectMap<>(), FilterMode.DEFAULT, delta));
          }
        });
  }

  @NotNull
  private final ServiceComponent snapshot;

  public EventsAction(@NotNull ServiceComponent snapshot) {
    this.snapshot = snapshot;
    setName("Events{E}");
    setSmallIcon(snapshot.getIcons().eventsIcon);
  }

  /**
   * Only the presence of a selection matters, not the snapshot type, because unsupported types get
   * an explanatory panel rather than a disabled action.
   */
  public static boolean isEventsAvailable(@NotNull ActionContext ctx) {
    return ctx.has(MenuKeys.SELECTION);
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    setEnabled(isEventsAvailable(ctx));
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    ViewContext selection = ctx.get(MenuKeys.SELECTION);
    createView(snapshot, selection.getDatabase())
        .attachTo(selection.getTabs());
  }
}
