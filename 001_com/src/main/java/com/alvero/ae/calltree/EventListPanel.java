/*
 * Panel that lists event tree panels, one row per root event table, sharing a database, an
 * optional thread filter and a selection map. showEvent and showPath walk from a table up through
 * its parent tables to the root, then use getOrCreateRow to find or append that root's panel
 * before selecting in it. Each state from the event stream is handled on the event-queue scheduler
 * and rebuilds the panel of every root table that already has a row and intersects the thread
 * filter. The subscription lasts until removeNotify disposes it.
 */
package com.alvero.ae.calltree;

import app.hash.IntObjectMap;
import app.hash.ObjectIntMap;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventIndexFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RecordRef;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.HashSet;

import javax.swing.JPanel;

final class EventListPanel extends JPanel {

  private final @NotNull ServiceComponent session;
  private final @NotNull Database filter;
  private final @Nullable EventIndexFilter threadFilter;
  /**
   * Passed unchanged to every EventTreePanel this list creates, so all of them share one selection
   * map.
   */
  private final @NotNull IntObjectMap<TableSet> selection;
  private final @NotNull RangeEventsView panelFactory;
  private final @NotNull PanelList<EventTreePanel> eventTable;
  private final @NotNull Observable<ProfilingSession> eventStream;
  private final @NotNull Disposable subscription;

  public EventListPanel(
      final @NotNull ServiceComponent session,
      final @NotNull Database filter,
      final @Nullable EventIndexFilter threadFilter,
      final @NotNull IntObjectMap<TableSet> selection,
      final @NotNull RangeEventsView panelFactory,
      final @NotNull Observable<ProfilingSession> eventStream) {
    super(new GridBagLayout());
    ActionDispatcher.register(this);
    this.session = session;
    this.filter = filter;
    this.threadFilter = threadFilter;
    this.selection = selection;
    this.panelFactory = panelFactory;
    this.eventStream = eventStream;

    eventTable = new PanelList<>();
    add(eventTable, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    // observeOn moves handling onto the event-queue scheduler, so the panel list is changed there
    // and not on the emitting thread.
    subscription =
        eventStream
            .observeOn(EventQueueScheduler.getInstance())
            .subscribe(
                state -> {
                  // recreate the panels of root tables that are already shown
                  for (final EventTable table : state.getEvents().getTables()) {
                    // Child tables are skipped; rows are keyed by root tables only.
                    if (table.hasParent()) {
                      continue;
                    }

                    final int row = findRowIndex(table);
                    // Tables with no row are not added here; new rows appear only through
                    // getOrCreateRow.
                    if (row == -1) {
                      continue;
                    }

                    if (!EventIndexFilter.intersects(table, this.threadFilter)) {
                      continue;
                    }

                    // Built with the same arguments as in getOrCreateRow and inserted at the row
                    // index found above.
                    final EventTreePanel panel =
                        new EventTreePanel(
                            session,
                            this.panelFactory,
                            null,
                            filter,
                            table,
                            null,
                            this.threadFilter,
                            selection,
                            eventStream);
                    eventTable.insert(panel.getTitle(), panel, row);
                  }
                });
  }

  @Override
  public void removeNotify() {
    // Disposing here stops updates once the panel leaves its hierarchy; otherwise the stream would
    // keep building panels for a detached list.
    ObservableUtils.disposeQuietly(subscription);
    super.removeNotify();
  }

  /**
   * Linear scan comparing typeId rather than identity, so a different EventTable instance with the
   * same typeId still finds its row; returns -1 when nothing matches.
   */
  private int findRowIndex(final @NotNull EventTable table) {
    final int size = eventTable.getPageCount();
    for (int i = 0; i < size; i++) {
      if (eventTable.get(i).table.typeId == table.typeId) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the panel already in the row for this typeId, or appends a new panel at the end of the
   * list.
   */
  private @NotNull EventTreePanel getOrCreateRow(final @NotNull EventTable table) {
    final int row = findRowIndex(table);
    final EventTreePanel panel;
    if (row != -1) {
      panel = eventTable.get(row);
    } else {
      panel =
          new EventTreePanel(
              session, panelFactory, null, filter, table, null, threadFilter, selection, eventStream);
      eventTable.add(panel.getTitle(), panel);
    }
    return panel;
  }

  /**
   * Example: a record at index 7 of child table C whose parent column maps row 7 to row 2 of root
   * R gives the path {C: 7, R: 2}; R's panel is selected and receives the whole path, with
   * callback passed on unchanged.
   */
  void showEvent(final @NotNull RecordRef record, boolean callback) {
    // walk up to the root table, remembering the row in each table on the way
    final ObjectIntMap<EventTable> path = new ObjectIntMap<>();
    EventTable table = record.table;
    int masterRow = record.index;
    while (true) {
      path.put(table, masterRow);
      final ForeignKeyColumn parent = table.getParent();
      if (parent == null) {
        break;
      }

      // The row is translated into the parent table before moving up, so each path entry pairs a
      // table with its own row index.
      masterRow = parent.resolveMasterRow(masterRow);
      // A table that has a parent column must also report its parent table; requireNonNull
      // enforces this.
      table = Preconditions2.requireNonNull(table.getParentTable());
    }

    final EventTreePanel panel = getOrCreateRow(table);
    eventTable.select(panel);
    panel.select(path, callback);
  }

  /**
   * Unlike showEvent, this keeps only the tables on the chain and no rows, and it propagates the
   * set to the panel before selecting the panel.
   */
  void showPath(final @NotNull EventTable table) {
    // collect the table and all its parent tables
    final HashSet<EventTable> set = new HashSet<>();
    EventTable current = table;
    while (true) {
      set.add(current);

      if (current.getParent() == null) {
        break;
      }

      current = Preconditions2.requireNonNull(current.getParentTable());
    }

    final EventTreePanel panel = getOrCreateRow(current);
    panel.propagateSelection(set);
    eventTable.select(panel);
  }
}
