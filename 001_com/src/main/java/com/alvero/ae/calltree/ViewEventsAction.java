/*
 * Action that opens a new "Events in Range" tab for the selected event table, named and set up
 * either to respect threads or to ignore them. perform needs a menu host in the context, resets
 * the parent view's host, builds a RangeEventsView through createEventsPanel, adds it as a panel
 * and shows the selected root table in it. prepare enables the action only while a table is
 * selected.
 */
package com.alvero.ae.calltree;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.menu.MenuHost;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventIndexFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RecordRef;
import com.alvero.support.SnapshotException;
import com.alvero.ui.ActionUtils;
import com.alvero.ui.IconSet;

import io.reactivex.rxjava3.core.Observable;

public abstract class ViewEventsAction extends AppAction {
  private final @NotNull ServiceComponent session;
  private final @NotNull Database filter;
  private final @NotNull RangeEventsView parent;
  /**
   * Also passed to createThreadView, so one flag picks both the action name and the new tab's
   * thread filter.
   */
  private final boolean respectThreads;

  protected ViewEventsAction(
      final @NotNull ServiceComponent session,
      final @NotNull Database filter,
      final @NotNull RangeEventsView parent,
      final boolean respectThreads) {
    this.session = session;
    this.filter = filter;
    this.parent = parent;
    this.respectThreads = respectThreads;

    if (respectThreads) {
      setName("View in New Tab (Respecting Threads)");
    } else {
      setName("View in New Tab (In All Threads)");
    }
    setDescription("Open new 'Events' tab with intersecting and dependent events");
  }

  protected abstract @NotNull EventIndexFilter createThreadView(boolean respectThreads);

  protected abstract @Nullable EventTable getSelectedNode();

  @Override
  public final void perform(final @NotNull ActionContext context) {
    final MenuHost eventsManager = context.get(MenuKeys.MENU_HOST);
    if (eventsManager == null) {
      // Without a menu host there is nowhere to add the tab, so the action fails with this
      // message.
      throw new SnapshotException("This action is available in captured snapshots only");
    }

    // A null selected node raises here instead of opening an empty tab.
    final EventTable rootTable = Preconditions2.requireNonNull(getSelectedNode());
    parent.host.reset();
    // The lambda passes the event stream it receives to createEventsPanel.
    final RangeEventsView panel = ObservableUtils.createFromSource(filter, eventState -> createEventsPanel(eventState));
    final IconSet icons = session.getIcons();
    eventsManager.getBuilder().addPanel("Events in Range", icons.eventsIcon, panel);

    ActionUtils.prepareContext(context);
    panel.showEvent(RecordRef.of(rootTable), false);
  }

  private @NotNull RangeEventsView createEventsPanel(final @NotNull Observable<ProfilingSession> eventStream) {
    // The new view shares the parent's range model and uses FilterMode.ALL, with the thread filter
    // chosen by this action's respectThreads flag.
    return new RangeEventsView(
        session, filter, createThreadView(respectThreads), parent.getRangeModel(), FilterMode.ALL, eventStream);
  }

  @Override
  public final void prepare(final @NotNull ActionContext context) {
    setEnabled(getSelectedNode() != null);
  }
}
