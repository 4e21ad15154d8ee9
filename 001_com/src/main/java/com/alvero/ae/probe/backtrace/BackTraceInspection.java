/*
 * Builds lists of result rows for back-trace inspections over a profiling snapshot's event tables.
 * A subclass supplies configure, which shapes the tab made in createContent, and collect, which
 * fills the row list that runInspection hands to that tab. createContent must run before
 * createTask or runInspection, since both read the view it sets. The protected helpers pick rows
 * from a resource table in three ways: by scanning it directly, by duration, or by walking its
 * child event tables such as Open and Close through ReferenceWalker. Each chosen row is wrapped as
 * an ObjectNode, and results form a tree of ResultNode leaves and ParentNode branches.
 */
package com.alvero.ae.probe.backtrace;

import app.hash.IntCollection;

import com.alvero.InstantUtils;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.IndexIterator;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RecordRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JComponent;

import static com.alvero.annotations.Nulls.requireNonNull;

public abstract class BackTraceInspection extends InspectionPanel {
  /**
   * Set by createContent; createTask and runInspection read it, so it is null until the content
   * has been created.
   */
  private BackTraceTab view;
  /** The snapshot under the name the file inspections read it by. */
  protected final Database db;

  public BackTraceInspection(@NotNull ServiceComponent services,
                             @NotNull String profilerVersion,
                             @NotNull String name,
                             @NotNull Database snapshot,
                             @NotNull InspectionPanel2 panel) {
    super(services, profilerVersion, snapshot, name, panel);
    this.db = snapshot;
  }

  @Override
  @NotNull
  protected final JComponent createContent() {
    view = new BackTraceTab(project, snapshot, getTitle(), "Run inspection to see the results");
    configure(view);
    view.configureEventOrdering();
    return view.getView();
  }

  protected abstract void configure(BackTraceTab view);

  @Override
  @NotNull
  protected final TitledScrollPane createTask() {
    return view.getTable();
  }

  @Override
  protected final int runInspection(boolean resume) {
    if (!isAvailable()) {
      return 0;
    }
    // Shows an empty list first, so rows from an earlier run are cleared from the tab before
    // collect runs.
    final ArrayList<ResultNode> list = new ArrayList<>();
    view.setRows(list);
    final ArrayList<ResultNode> rows = new ArrayList<>();
    collect(rows);
    view.setRows(rows);
    // The returned count is the number of top-level result rows collect produced.
    return rows.size();
  }

  protected abstract void collect(@NotNull ArrayList<ResultNode> list);

  protected final boolean isAvailable() {
    return true;
  }

  @Override
  @NotNull
  protected String getEmptyMessage() {
    if (!isAvailable()) {
      String current = snapshot.getHeader().getCreatedByVersion();
      return "This inspection is unavailable for the snapshot captured with an older version of the profiler (" + current + ")";
    }
    return super.getEmptyMessage();
  }

  @Override
  protected final Option[] createOptions() {
    return new Option[0];
  }

  /**
   * Adds one ObjectNode per row the filter accepts; open-ended rows are skipped before the filter
   * sees them, and a null table adds nothing.
   */
  protected final void addMatchingObjects(@Nullable EventTable table, @NotNull ArrayList<ResultNode> list, @NotNull ObjectFilter filter) {
    if (table == null) {
      return;
    }
    final IndexIterator it = table.getIterator();
    while (it.hasNext()) {
      final int i = it.nextIndex();
      if (table.isOpenEnded(i)) {
        continue;
      }
      if (filter.accepts(i)) {
        list.add(new ObjectNode(table, i));
      }
    }
  }

  /**
   * Rows of the named table that no Open child marks as open-ended or failed and that have no
   * Close child, as computed by addObjectsBetween.
   */
  protected final void addOpenCloseRange(@NotNull String table, ArrayList<ResultNode> list) {
    addObjectsBetween(table, "Open", "Close", list);
  }

  /**
   * Adds a row of the named table for each Close event whose call stack holds a finalize method
   * with no parameters, owned by one of finalizerOwners or by any class when none are given; a row
   * with several such Close events is added once per event.
   */
  protected final void addFinalizers(@NotNull String table, @NotNull ArrayList<ResultNode> nodes, @NotNull String... finalizerOwners) {
    final String finalizer = "finalize";
    final String requireNoParameters = "()";
    final ProfilingSession state = snapshot.getState();
    final FrameTable frames = state.getStackTable();
    final HashSet<String> classes = new HashSet<>(Arrays.asList(finalizerOwners));
    // The walker does its scan inside its constructor, so building this anonymous instance is the
    // whole walk and nodes are added while it is built.
    new ReferenceWalker(state, table, "Close") {
      @Override
      protected void visit(@NotNull EventTable reference, @NotNull EventTable values,
                           int referenceIndex, int valuesIndex) {
        // walk up the call stack of the closing event looking for a finalizer
        int frame = values.getFrameValue(valuesIndex);
        // Climbs from the closing event's frame through parentFrame until the frame id is no
        // longer positive or a matching finalizer ends the climb.
        while (frame > 0) {
          final MethodInfo event = state.requireMethod(frame);
          if (finalizer.equals(event.getName()) && requireNoParameters.equals(event.getSignature().getParameters())) {
            if (classes.isEmpty() || classes.contains(event.getOwner().getClassName())) {
              nodes.add(new ObjectNode(reference, referenceIndex));
              break;
            }
          }
          frame = frames.parentFrame(frame);
        }
      }
    };
  }

  /**
   * Example: with rows 1, 2 and 3, where row 3 has an open-ended start event and row 1 has an end
   * event, findReachable leaves {1, 2}, the end walk removes 1, and only row 2 is added.
   */
  protected final void addObjectsBetween(@NotNull String table, @NotNull String start, @NotNull String end, @NotNull ArrayList<ResultNode> list) {
    final ProfilingSession state = snapshot.getState();

    final EventTable target = state.getEvents().findTable(table);
    if (target == null) {
      return;
    }

    final IntCollection open = findReachable(state, table, start);
    // Nothing survived the start check, so the end walk is skipped.
    if (open.isEmpty()) {
      return;
    }

    new ReferenceWalker(state, table, end) {
      @Override
      protected void visit(@NotNull EventTable reference, @NotNull EventTable values,
                           int referenceIndex, int valuesIndex) {
        open.remove(referenceIndex);
      }
    };
    addSetMembers(target, open, list);
  }

  /**
   * Wraps each index still in the set as a row of target, in the set's own iteration order.
   */
  private void addSetMembers(EventTable target, IntCollection open, ArrayList<ResultNode> list) {
    open.forEachKey((int index) -> {
      list.add(new ObjectNode(target, index));
      return true;
    });
  }

  /**
   * Starts from every row of the reference table and drops each row with at least one child in the
   * named table that is open-ended or carries an exception; rows with no such child, including
   * rows with no child at all, stay in the set.
   */
  private IntCollection findReachable(@NotNull ProfilingSession state, @NotNull String reference, @NotNull String table) {
    final IntCollection set = new IntCollection();
    final EventTable target = state.getEvents().findTable(reference);
    if (target == null) {
      return set;
    }

    final IndexIterator it = target.getIterator();
    while (it.hasNext()) {
      set.add(it.nextIndex());
    }

    new ReferenceWalker(state, reference, table) {
      @Override
      protected void visit(@NotNull EventTable reference, @NotNull EventTable values,
                           int referenceIndex, int valuesIndex) {
        if (values.isOpenEnded(valuesIndex) || values.hasException(valuesIndex)) {
          set.remove(referenceIndex);
        }
      }
    };
    return set;
  }

  /**
   * Unlike findReachable, starts empty and adds only rows with at least one child event that is
   * neither open-ended nor failed; a row added once stays even if another of its children failed.
   */
  protected IntCollection findReferencing(@NotNull ProfilingSession state, @NotNull String reference, @NotNull String table) {
    final IntCollection set = new IntCollection();
    final EventTable target = state.getEvents().findTable(reference);
    if (target == null) {
      return set;
    }
    new ReferenceWalker(state, reference, table) {
      @Override
      protected void visit(@NotNull EventTable reference, @NotNull EventTable values,
                           int referenceIndex, int valuesIndex) {
        if (values.isOpenEnded(valuesIndex) || values.hasException(valuesIndex)) {
          return;
        }
        set.add(referenceIndex);
      }
    };
    return set;
  }

  /**
   * Adds closed rows whose aggregate column value reaches the threshold; the minimum is converted
   * by millisToNanos and compared with >=, so a value equal to the threshold is kept.
   */
  protected final void addLastingObjects(@Nullable EventTable table, @NotNull ArrayList<ResultNode> list, int minDurationMillis) {
    if (table == null) {
      return;
    }
    if (table.aggregateColumn == null) {
      // A table without an aggregate column is rejected with an exception rather than skipped like
      // a null table.
      throw new RuntimeException("Table must contain lasting events");
    }
    final long threshold = InstantUtils.millisToNanos(minDurationMillis);
    final IndexIterator it = table.getIterator();
    while (it.hasNext()) {
      final int i = it.nextIndex();
      if (table.isOpenEnded(i)) {
        continue;
      }
      final long time = table.aggregateColumn.getValueAt(i);
      if (time >= threshold) {
        list.add(new ObjectNode(table, i));
      }
    }
  }

  /**
   * Keeps rows of reference that have a clean Open event, then removes each row that is the parent
   * of an event in any child table other than Open and Close.
   */
  protected final void addReferencedFromOpen(@NotNull String reference, @NotNull ArrayList<ResultNode> list) {
    final ProfilingSession state = snapshot.getState();
    final IntCollection set = findReferencing(state, reference, "Open");
    if (set.isEmpty()) {
      return;
    }
    final EventTable target = state.getEvents().findTable(reference);
    // findReferencing returns rows only when this table exists, so target is non-null here.
    requireNonNull(target);
    for (EventTable table : state.getEvents().getTables()) {
      // Compared by identity, so only tables whose parent is this exact table object are scanned.
      if (table.getParentTable() == target) {
        if (table.getName().equals("Close") || table.getName().equals("Open")) {
          continue;
        }
        final ForeignKeyColumn fk = table.requireParent();
        final IndexIterator it = table.getIterator();
        while (it.hasNext()) {
          final int i = it.nextIndex();
          final int parentRow = fk.resolveMasterRow(i);
          set.remove(parentRow);
        }
      }
    }
    addSetMembers(target, set, list);
  }

  /**
   * The defaults describe a leaf with no record: requireObject fails when getObject returns null,
   * and getChildren throws unless an implementation overrides it together with isLeaf.
   */
  public interface ResultNode {

    @Nullable
    default RecordRef getObject() {
      return null;
    }

    @NotNull
    default RecordRef requireObject() {
      return requireNonNull(getObject());
    }

    default boolean isLeaf() {
      return true;
    }

    @NotNull
    default ResultNode[] getChildren() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * A branch node that keeps the given array itself; its getObject stays null unless a subclass
   * overrides it.
   */
  public static abstract class ParentNode implements BackTraceInspection.ResultNode {
    final ResultNode[] children;

    public ParentNode(@NotNull ResultNode[] children) {
      this.children = children;
    }

    @Override
    public boolean isLeaf() {
      return false;
    }

    @Override
    @NotNull
    public ResultNode[] getChildren() {
      return this.children;
    }
  }

  /** A record row under the name ae/v/b/file/FileFailedToOpen creates it by. */
  public static class RowNode extends ObjectNode {
    public RowNode(@NotNull EventTable tab, int row) {
      super(tab, row);
    }
  }

  /**
   * A leaf that is itself the record reference, so getObject and requireObject return this node.
   */
  public static class ObjectNode extends RecordRef implements BackTraceInspection.ResultNode {

    public ObjectNode(@NotNull EventTable tab, int row) {
      super(tab, row);
    }

    @Override
    @NotNull
    public RecordRef getObject() {
      return this;
    }
  }

  /**
   * Receives a row index of the scanned table; addMatchingObjects calls it only for rows that are
   * not open-ended.
   */
  public interface ObjectFilter {
    boolean accepts(int row);
  }
}
