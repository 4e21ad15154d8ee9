/*
 * Hosts one tab per root event table, meaning a table without a parent. Each tab is a
 * TreeTablePanel built from the shared selection, filter state and event stream. A tab is created
 * lazily when highlightEvent or selectAncestors walk from a table up to its root. After that, each
 * emission of the profiling stream, delivered through the EDT scheduler, rebuilds the open tabs
 * whose root table the selection still accepts, keeping each tab at the same index. The
 * subscription lives until removeNotify disposes it.
 */
package com.alvero.columns;

import com.alvero.rx.Disposables;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.util2.Checks;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.EventFilter;
import com.alvero.graph.EventTable;
import com.alvero.graph.ForeignKeyColumn;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RecordRef;
import app.hash.IntMap;
import app.hash.ObjectIndexMap;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.HashSet;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EventTablePanel extends JPanel {
  @NotNull
  private final AppComponent2 snapshot;
  @NotNull
  private final Database model;
  @Nullable
  private final EventFilter selection;
  @NotNull
  private final IntMap<NameFilter> filterState;
  @NotNull
  private final EventsPanel eventsTab;
  @NotNull
  private final ComponentTabs<TreeTablePanel> eventRows;
  @NotNull
  private final Observable<ProfilingContext> events;
  @NotNull
  private final Disposable subscription;

  public EventTablePanel(@NotNull AppComponent2 snapshot, @NotNull Database model, @Nullable EventFilter selection, @NotNull IntMap<NameFilter> filterState, @NotNull EventsPanel eventsTab, @NotNull Observable<ProfilingContext> events) {
    super(new GridBagLayout());
    UsageStatistics.withClassName(this);
    this.snapshot = snapshot;
    this.model = model;
    this.selection = selection;
    this.filterState = filterState;
    this.eventsTab = eventsTab;
    this.events = events;
    eventRows = new ComponentTabs<>();
    add(eventRows, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
    // Rebuild only the tabs of root tables that are already open
    subscription = events.observeOn(com.alvero.rx.EdtScheduler.getInstance()).subscribe(profiling -> {
      // Root tables that have no open tab are skipped, so this loop never adds tabs. An open tab
      // whose table the selection no longer accepts keeps its previous panel.
      for (EventTable table : profiling.getModel().getTables())
        if (!table.hasParent()) {
          int rowIndex = findRowIndex(table);
          if (rowIndex != -1)
            if (EventFilter.isAccepted(table, this.selection)) {
              TreeTablePanel panel = new TreeTablePanel(snapshot, EventTablePanel.this.eventsTab, null, model, table, null, this.selection, this.filterState, events);
              eventRows.replaceTab(panel.buildTitle(), panel, rowIndex);
            }
        }
    });
  }

  @Override
  public void removeNotify() {
    // The subscription is created only in the constructor, so once it is disposed here, re-adding
    // the panel does not resume rebuilds.
    Disposables.dispose(subscription);
    super.removeNotify();
  }

  @NotNull
  private TreeTablePanel getOrCreateRow(@NotNull EventTable table) {
    int rowIndex = findRowIndex(table);
    if (rowIndex != -1)
      return eventRows.getTab(rowIndex);
    else {
      TreeTablePanel panel = new TreeTablePanel(snapshot, eventsTab, null, model, table, null, selection, filterState, events);
      eventRows.addTab(panel.buildTitle(), panel);
      return panel;
    }
  }

  /**
   * Linear scan that matches tabs by table id, not by object reference; returns -1 when no tab
   * holds the table.
   */
  private int findRowIndex(@NotNull EventTable table) {
    int count = eventRows.count();
    for (int index = 0; index < count; ++index)
      if (eventRows.getTab(index).node.id == table.id)
        return index;
    return -1;
  }

  /**
   * Walks from ref's table up to its root, storing the row index for each table in states and
   * converting each child row to its master row through the parent foreign-key column. For
   * example, row 7 of a child whose column maps it to master row 2 is stored as 7 for the child
   * and 2 for the parent. The root's tab is then opened or reused, selected, and asked to reveal
   * those rows. A parent column with no parent table triggers Checks.fail().
   */
  void highlightEvent(@NotNull RecordRef ref, boolean select) {
    ObjectIndexMap states = new ObjectIndexMap<>();
    EventTable tableNode = ref.table;
    int index = ref.index;
    // Walk up to the root table, translating the row index at each level
    while (true) {
      states.put(tableNode, index);
      ForeignKeyColumn parentColumn = tableNode.getParentColumn();
      if (parentColumn == null)
        break;
      index = parentColumn.findMasterRow(index);
      tableNode = tableNode.getParentTable();
      if (tableNode == null)
        Checks.fail();
    }
    TreeTablePanel panel = getOrCreateRow(tableNode);
    eventRows.selectComponent(panel);
    panel.revealNodes(states, select);
  }

  /**
   * Collects the table and all its ancestors up to the root, then selects them in the root's tab
   * (created if needed) before switching to that tab.
   */
  void selectAncestors(@NotNull EventTable table) {
    HashSet<EventTable> nodes = new HashSet<>();
    EventTable tableNode = table;
    while (true) {
      nodes.add(tableNode);
      if (tableNode.getParentColumn() == null)
        break;
      tableNode = tableNode.getParentTable();
      if (tableNode == null)
        Checks.fail();
    }
    TreeTablePanel panel = getOrCreateRow(tableNode);
    panel.selectNodes(nodes);
    eventRows.selectComponent(panel);
  }
}
