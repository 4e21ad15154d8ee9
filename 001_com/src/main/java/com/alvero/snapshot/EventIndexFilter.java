/*
 * Base for filters that select event rows with the subclass's accepts test. On first use,
 * initializeMatches also marks the ancestor rows of accepted child-table rows as matched, then
 * counts matching rows per table. computeIndices lazily gathers every matching row id in the
 * manager's sorted order and groups entries by table type id. Both results are cached in fields
 * and are reused until the protected initialized flag or indices is cleared.
 */
package com.alvero.snapshot;


import app.hash.FrameStack;
import app.hash.IntCollection;
import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.ObjectIntMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Objects2;

import java.util.List;

public abstract class EventIndexFilter {

  @NotNull
  protected final Database source;

  @NotNull
  private final IntCollection matched;

  @NotNull
  private final ObjectIntMap<EventTable> counts;

  protected boolean initialized;

  @Nullable
  private AggregateTable view;

  @Nullable
  protected int[] indices;

  @NotNull
  protected final IntObjectMap<IntList> indicesByGroup;

  protected EventIndexFilter(@NotNull Database source) {
    matched = new IntCollection();
    counts = new ObjectIntMap<>();
    indicesByGroup = new IntObjectMap<>();
    this.source = source;
  }

  protected abstract boolean accepts(int n);

  /**
   * A row matches when it is accepted directly or was added to matched as an ancestor; the first
   * call runs the full scan.
   */
  final boolean matches(int index) {
    initializeMatches();

    return accepts(index) || matched.contains(index);
  }

  // Lazily collects the matching rows and groups them by table type
  private int[] computeIndices() {
    if (indices == null) {
      // In this class indicesByGroup is filled only in the same pass that sets indices, so it must
      // still be empty while indices is null.
      Preconditions2.requireTrue(indicesByGroup.isEmpty());

      EventTableManager manager = source.getState().getEvents();

      FrameStack thread = manager.rowToTableId;
      IntList tmp = new IntList();

      for (int idx : manager.sortedRowIds) {
        if (matches(idx)) {
          tmp.add(idx);

          // thread maps a row id to its table id, which requireTable turns into the table whose
          // typeId keys the group.
          int row = thread.get(idx);
          int classId = manager.requireTable(row).typeId;

          IntList list = indicesByGroup.get(classId);
          if (list == null) {
            list = new IntList();
            indicesByGroup.put(classId, list);
          }
          list.add(row);
        }
      }

      indices = tmp.toIntArray();
    }
    return indices;
  }

  @NotNull
  IntList indicesFor(@NotNull EventTable e) {
    computeIndices();
    // A table type with no matching rows gets the shared IntList.EMPTY instead of null.
    return Objects2.firstNonNull(indicesByGroup.get(e.typeId), IntList.EMPTY);
  }

  @NotNull
  public static int[] resolveIndices(@NotNull EventTableManager tracker, @Nullable EventIndexFilter parent) {
    if (parent != null) {
      int[] arr = parent.computeIndices();
      if (arr != null) {
        return arr;
      }
    }
    else {
      int[] arr = tracker.sortedRowIds;
      if (arr != null) {
        return arr;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  public static boolean intersects(@NotNull EventTable table, @Nullable EventIndexFilter filter) {
    // A null filter matches every table.
    if (filter == null) {
      return true;
    }

    // Stops at the first row from the table's cursor that matches, so an early hit skips the rest
    // of the table.
    for (EventColumnCursor it = table.newCursor(); it.hasNext(); ) {
      int i = it.nextIndex();
      if (filter.matches(i)) {
        return true;
      }
    }
    return false;
  }

  private void initializeMatches() {
    if (initialized) {
      return;
    }

    EventTableManager manager = source.getState().getEvents();

    // Translate matching indices from child to the parents as well
    for (EventTable t : manager.getTables()) {
      // Root tables are skipped, because only rows of child tables have ancestors to mark.
      if (t.getParent() == null)
        continue;

      for (EventColumnCursor it = t.newCursor(); it.hasNext(); ) {
        int row = it.nextIndex();
        if (!accepts(row)) {
          continue;
        }

        int cls = manager.rowToTableId.get(row);
        EventTableTree.addAncestorRows(t, cls, matched);
      }
    }

    // Count all the tables
    counts.clear();
    // Runs after the ancestor pass, so the counts include rows that match only through a
    // descendant.
    for (EventTable t : manager.getTables()) {
      for (EventColumnCursor it = t.newCursor(); it.hasNext(); ) {
        int row = it.nextIndex();
        if (accepts(row) || matched.contains(row)) {
          counts.addTo(t, 1);
        }
      }
    }

    // Set last, so an exception part-way through leaves the flag false and the next call scans
    // again.
    initialized = true;
  }

  public final int countFor(@NotNull EventTable eventTable) {
    initializeMatches();
    // Counts are keyed by the table object and filled once by initializeMatches.
    return counts.getInt(eventTable);
  }

  @NotNull
  final AggregateTable viewOf(@NotNull List<? extends EventTable> list) {
    // Built once from the first list passed; later calls return that same view whatever list they
    // pass.
    if (view == null) {
      view = new AggregateTable(list, this);
    }
    return view;
  }

  /**
   * Inclusive at both ends: isBetween(10, 20, 20) is true and isBetween(10, 20, 21) is false.
   */
  protected static boolean isBetween(long a, long b, long value) {
    return value >= a && value <= b;
  }

  @NotNull
  public abstract SampleFilter createSequence();

}
