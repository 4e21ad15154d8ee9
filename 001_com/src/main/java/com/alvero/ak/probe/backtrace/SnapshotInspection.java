/*
 * Base panel for inspections that scan a profiling snapshot and list flagged resource rows in a
 * BackTraceView. createMainComponent builds the view and lets the subclass populate it;
 * runInspection then clears the view, asks the subclass's collectProblems for result items, shows
 * them and returns their count. The protected collect helpers implement common checks over event
 * tables, mostly by building an IntBitSet of resource ids and adding or removing ids while
 * ObjectScanner pairs child events with their resources. Results are InstanceResult rows pointing
 * at a table record, or GroupResult nodes holding fixed children.
 */
package com.alvero.ak.probe.backtrace;

import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.util2.Checks;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.RecordRef;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.IntCursor;
import com.alvero.graph.EventTable;
import com.alvero.graph.ForeignKeyColumn;
import com.alvero.graph.FrameTable;
import com.alvero.graph.Method;
import app.hash.IntBitSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SnapshotInspection extends InspectionPanel
{
  /**
   * Set only by createMainComponent; runInspection and createReporter dereference it, so the main
   * component must be created first.
   */
  private BackTraceView view;

  /**
   * Per-row predicate for collectMatching; it receives a row id of the scanned table.
   */
  public interface ObjectFilter
  {
    boolean accepts(int id);
  }

  public SnapshotInspection(@NotNull AppComponent2 context,
                            @NotNull String name,
                            @NotNull String emptyMessage,
                            @NotNull Database newValue,
                            @NotNull InspectionPanel2 owner)
  {
    super(context, name, newValue, emptyMessage, owner);
  }

  protected abstract void collectProblems(@NotNull ArrayList<ResultItem> result);

  @Override
  protected final int runInspection(boolean incremental)
  {
    // isSnapshotCompatible is final and returns true, so this guard always passes.
    if (!isSnapshotCompatible())
      return 0;

    // Clearing first keeps stale rows out of the view while collectProblems runs.
    view.setRows(new ArrayList());
    ArrayList result = new ArrayList();
    collectProblems(result);
    view.setRows(result);
    return result.size();
  }

  protected abstract void populate(BackTraceView treeColumns);

  @Override
  @NotNull
  protected final JComponent createMainComponent()
  {
    view = new BackTraceView(project, context, getTitle(), "Run inspection to see the results");
    // The subclass adds its columns before configureEventCount and createComponent build the UI.
    populate(view);
    view.configureEventCount();
    return view.createComponent();
  }

  @Override
  @NotNull
  protected final PanelWrapper createReporter()
  {
    return view.getModel();
  }

  @Override
  protected final Option[] createOptions()
  {
    return new Option[0];
  }

  protected final boolean isSnapshotCompatible()
  {
    return true;
  }

  @Override
  @NotNull
  protected String getEmptyMessage()
  {
    // Uses the same flag as runInspection; while it is true the inherited message is returned.
    if (! isSnapshotCompatible())
      return "This inspection is unavailable for the snapshot captured with an older version of the profiler (" + context.getHeader().getCreatedByVersion() + ")";
    return super.getEmptyMessage();
  }

  public static interface ResultItem
  {
    /**
     * Only group items have children; a leaf that keeps this default throws when asked.
     */
    @NotNull
    default ResultItem[] getChildren()
    {
      throw new UnsupportedOperationException();
    }

    default boolean isExpandable()
    {
      return true;
    }

    @Nullable
    default RecordRef getSource()
    {
      return null;
    }

    /**
     * For callers that need a record; a null source is reported through Checks.fail.
     */
    @NotNull
    default RecordRef getSourceNonNull()
    {
      RecordRef source = getSource();
      if (source == null)
        Checks.fail();
      return source;
    }
  }

  protected final void collectMatching(@Nullable EventTable table, @NotNull ArrayList<ResultItem> result, @NotNull ObjectFilter filter)
  {
    if (table == null)
      return;

    IntCursor itr = table.iterateIds();
    while (itr.hasNext())
    {
      int id = itr.nextInt();
      // Rows with a missing end time are dropped before the filter sees them.
      if (!table.isEndTimeMissing(id) && filter.accepts(id))
        result.add(new InstanceResult(table, id));
    }
  }

  protected final void collectFinalizers(@NotNull final String lookupTableName,
                                         @NotNull final ArrayList<ResultItem> result,
                                         @NotNull final String ... finalizingClasses)
  {
    final ProfilingContext db = context.getState();
    final FrameTable methods = db.getMarkers();
    // An empty varargs list leaves this set empty, which lets finalize() of any class match.
    final HashSet<String> finalizerClasses = new HashSet<String>(Arrays.asList(finalizingClasses));
    final String exitTableName = "Close";
    new ObjectScanner(db, lookupTableName, exitTableName)
    {
      @Override
      protected void visit(@NotNull EventTable resourceTable, @NotNull EventTable exitTable, int resourceId, int exitId)
      {
        // walk up the call stack of the exit event looking for a matching finalize() frame
        int frameId = exitTable.getFrameId(exitId);
        // Walk from the exit event's frame through its parents until a non-positive id. The first
        // frame named finalize with no parameters and an allowed class records the resource and
        // stops. Each Close event adds at most one result, but a resource with several such Close
        // events appears once per event.
        while (frameId > 0)
        {
          Method method = db.getMethod(frameId);
          if ("finalize".equals(method.getName()) && "()".equals(method.getSignature().getParametersString())
              && (finalizerClasses.isEmpty() || finalizerClasses.contains(method.getClassName().getFullName())))
          {
            result.add(new InstanceResult(resourceTable, resourceId));
            break;
          }
          frameId = methods.parentFrameOf(frameId);
        }
      }
    };
  }

  protected final void collectOpenClose(@NotNull String tableName, ArrayList<ResultItem> result)
  {
    collectBetween(tableName, "Open", "Close", result);
  }

  /**
   * Reports resources that have no successful open event removed by the close table.
   */
  protected final void collectBetween(@NotNull String lookupTableName,
                                      @NotNull String openTableName,
                                      @NotNull String closeTableName,
                                      @NotNull ArrayList<ResultItem> result)
  {
    final ProfilingContext profilingContext = context.getState();
    EventTable table = profilingContext.getIndex().findTable(lookupTableName);
    if (table == null)
      return;
    // openTableName goes into findMatches' exclusion slot. tracked starts as every lookup id minus
    // those whose Open event is unfinished or threw. Resources with no Open event stay in.
    final IntBitSet tracked = findMatches(profilingContext, lookupTableName, openTableName);
    if (tracked.isEmpty())
      return;
    // Any Close child removes its resource. Example: ids {1,2,3}, the Open event on 2 threw, and 1
    // has a Close event. The set goes from {1,3} to {3}, so only 3 is reported.
    new ObjectScanner(profilingContext, lookupTableName, closeTableName)
    {
      @Override
      protected void visit(@NotNull EventTable resourceTable, @NotNull EventTable exitTable, int resourceId, int exitId)
      {
        tracked.remove(resourceId);
      }
    };
    addAllMatches(table, tracked, result);
  }

  /**
   * Adds one InstanceResult per id left in the set, each against the given table.
   */
  private void addAllMatches(EventTable table, IntBitSet ids, ArrayList<ResultItem> result)
  {
    ids.forEach(id -> {
      result.add(new InstanceResult(table, id));
      return true;
    });
  }

  /**
   * Returns all resource ids except those whose child event ended abnormally or is still running.
   */
  private IntBitSet findMatches(@NotNull final ProfilingContext profilingContext,
                                               @NotNull String lookupTableName,
                                               @NotNull String closeTableName)
  {
    final IntBitSet res = new IntBitSet();
    EventTable table = profilingContext.getIndex().findTable(lookupTableName);
    if (table == null)
      return res;
    // Seeded with every row id so that visit only subtracts.
    for (IntCursor itr = table.iterateIds(); itr.hasNext(); )
      res.add(itr.nextInt());

    new ObjectScanner(profilingContext, lookupTableName, closeTableName)
    {
      @Override
      protected void visit(@NotNull EventTable resourceTable, @NotNull EventTable exitTable, int resourceId, int exitId)
      {
        if (exitTable.isEndTimeMissing(exitId) || exitTable.hasException(exitId))
          res.remove(resourceId);
      }
    };
    return res;
  }

  /**
   * Returns resource ids whose open event completed without an exception.
   */
  protected IntBitSet findOpenMatches(@NotNull final ProfilingContext profilingContext, @NotNull String openTableName, @NotNull String closeTableName)
  {
    final IntBitSet res = new IntBitSet();
    // Unlike findMatches, this starts empty and only adds, so resources without a qualifying child
    // are absent.
    if (profilingContext.getIndex().findTable(openTableName) == null)
      return res;
    new ObjectScanner(profilingContext, openTableName, closeTableName)
    {
      @Override
      protected void visit(@NotNull EventTable resourceTable, @NotNull EventTable exitTable, int resourceId, int exitId)
      {
        if (!exitTable.isEndTimeMissing(exitId) && !exitTable.hasException(exitId))
          res.add(resourceId);
      }
    };
    return res;
  }

  protected final void collectLasting(@Nullable EventTable table, @NotNull ArrayList<ResultItem> result, int minDurationMillis)
  {
    if (table == null)
      return;

    // Durations come from aggregateTimeColumn, so a table without it cannot be checked.
    if (table.aggregateTimeColumn == null)
      throw new RuntimeException("Table must contain lasting events");

    // The cast before multiplying keeps the product in long. For example, 3000 ms gives
    // 3,000,000,000, which is past int range. The factor converts milliseconds to nanoseconds for
    // the comparison.
    long minTime = minDurationMillis * (long) 1000000;
    for (IntCursor itr = table.iterateIds(); itr.hasNext(); )
    {
      int id = itr.nextInt();
      // Unfinished events are skipped, and the bound is inclusive: a duration equal to minTime is
      // reported.
      if (!table.isEndTimeMissing(id))
      {
        long netTime = table.aggregateTimeColumn.getLong(id);
        if (netTime >= minTime)
          result.add(new InstanceResult(table, id));
      }
    }
  }

  /**
   * Reports opened resources that have no events in child tables other than "Open" and "Close".
   */
  protected final void collectByClass(@NotNull String className, @NotNull ArrayList<ResultItem> results)
  {
    final ProfilingContext profilingContext = context.getState();
    // Scans the Open children of className, so tracked holds resources whose Open event finished
    // without an exception.
    IntBitSet tracked = findOpenMatches(profilingContext, className, "Open");
    if (tracked.isEmpty())
      return;
    EventTable table = profilingContext.getIndex().findTable(className);
    // tracked is non-empty only if findOpenMatches found this same table, so the lookup succeeds
    // here.
    if (table == null)
      Checks.fail();
    for (EventTable eventTable : profilingContext.getIndex().getTables())
    {
      // The parent is compared by identity. A row in any other child table counts as use and
      // removes its resource, leaving opened resources with no further activity.
      if (eventTable.getParentTable() == table && !eventTable.getName().equals("Close") && !eventTable.getName().equals("Open"))
      {
        ForeignKeyColumn column = eventTable.requireParentColumn();
        for (IntCursor itr = eventTable.iterateIds(); itr.hasNext(); )
          tracked.remove(column.findMasterRow(itr.nextInt()));
      }
    }
    addAllMatches(table, tracked, results);
  }

  /**
   * A leaf result is itself the record reference, which is why getSource returns this.
   */
  public static class InstanceResult extends RecordRef implements ResultItem
  {
    public InstanceResult(@NotNull EventTable resourceTable, int resourceId)
    {
      super(resourceTable, resourceId);
    }

    @Override
    @NotNull
    public RecordRef getSource()
    {
      return this;
    }
  }

  /**
   * A non-expandable node whose children array is kept exactly as passed in.
   */
  public static abstract class GroupResult implements ResultItem
  {
    final ResultItem[] children;

    public GroupResult(@NotNull ResultItem[] children)
    {
      this.children = children;
    }

    @Override
    @NotNull
    public ResultItem[] getChildren()
    {
      return children;
    }

    @Override
    public boolean isExpandable()
    {
      return false;
    }
  }
}
