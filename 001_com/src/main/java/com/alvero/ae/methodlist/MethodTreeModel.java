/*
 * Builds a flat, sortable table with one row per method and one column per metric. collectPoints
 * walks the session's events for the chosen cost category and focus, and sums each metric's sample
 * values per method into SourcePoints. buildRows fills in at most one ratio column and wraps each
 * point in a CallEntry. The tree store pulls rows through newElementArray and gets no children for
 * any row, so every method is a top-level leaf. Metric index i means the same metric in measures,
 * in the comparator and WeightColumn built for it, and in each row's values.
 */
package com.alvero.ae.methodlist;

import app.hash.ObjectLongIterator;
import app.hash.ObjectLongMap;
import app.hash.ObjectLongProcedure;

import com.alvero.ae.tabs.CalleesTab;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ColumnCache;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ExclusiveSizeNode;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RatioMetric;
import com.alvero.support.UnexpectedValueException;
import com.alvero.snapshot.marker.EventIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.ApproximationRenderer;
import com.alvero.ui.CostCategory;
import com.alvero.ui.TracingMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

class MethodTreeModel extends ElementTreeModel2 {

  @NotNull
  protected final Database profile;
  @NotNull
  protected final CostCategory scope;
  /**
   * Metrics in column order; position i here matches position i of every row's values.
   */
  @NotNull
  protected final Metric[] measures;
  /**
   * Handed to state.createFilter to narrow which events are counted; null is allowed.
   */
  @Nullable2
  private final MethodState focus;
  /** The metrics, under the name the method list panel binds the table's column state by. */
  @NotNull
  final Metric[] state;
  /**
   * When set, only events it contains are counted, and path markers are intersected with it.
   */
  @Nullable2
  private final PooledMarker selection;
  /**
   * When true, weight cells never get a total.
   */
  private final boolean skipTotals;

  /**
   * focus and selectionMark may be null; every other argument is checked. The Method column is
   * added before the one column per metric.
   */
  public MethodTreeModel(@NotNull ServiceComponent serviceComponent, @NotNull Database profile, @NotNull CostCategory scope,
      @NotNull Metric[] measures, @Nullable2 MethodState focus, @Nullable2 PooledMarker selectionMark,
      boolean skipTotals, @NotNull ElementFilter<Row> filter) {
    super(Row.EMPTY, filter);
    if (serviceComponent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (profile == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (scope == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else if (measures == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    } else if (filter == null) {
      throw new IllegalArgumentException("Parameter 8 must not be null");
    } else {
      this.selection = selectionMark;
      this.skipTotals = skipTotals;
      this.profile = profile;
      this.scope = scope;
      this.measures = Preconditions2.checkNoNullElements(measures);
      this.state = this.measures;
      this.focus = focus;
      // One tracing mode, derived from the scope, is shared by the method renderer and every
      // weight column.
      TracingMode table = TracingMode.fromType(scope);
      this.addColumn(new TreeColumn("Method", new NodeComparator(profile), new CallTreeRenderer(serviceComponent, profile, CallTreeRenderer.RenderMode.METHOD_LIST, table)));

      for (int i = 0; i < measures.length; ++i) {
        Metric column = measures[i];
        this.addColumn(new TreeColumn(column, new ValueComparator(i), new MethodTreeModel.WeightColumn(i, column, table)));
      }

      // Picks the initial sort column from entry 1 of the element store, once all columns are
      // added.
      this.computeVisibleChildren(this.getElementStore().elementAt(1));
    }
  }

  /** Makes the column the active one, which the rows are sorted by (ElementTreeModel2.setSortState). */
  private void computeVisibleChildren(@NotNull TreeColumn column) {
    setSortState(column);
  }

  /**
   * A row wrapping a SourcePoint resolves to that point's method. Any other row is resolved by the
   * base class.
   */
  @NotNull
  public Object getMethod(@NotNull Row element) {
    if (element == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      Object data;
      if (element instanceof CallEntry && (data = ((CallEntry)element).data) instanceof SourcePoint) {
        MethodInfo method = ((SourcePoint)data).method;
        if (method != null) {
          return method;
        }
      } else {
        // Must call the base class: this class's wrapElement calls getMethod, so calling it here
        // would recurse without end.
        data = super.wrapElement(element);
        if (data != null) {
          return data;
        }
      }

      throw new IllegalStateException("Method must not return null");
    }
  }

  /**
   * Collects per-method points, then overwrites the ratio column of each point (if one is
   * configured), then wraps each point in a row. The point's weights array is changed in place.
   */
  @NotNull
  protected CallEntry[] buildRows() {
    SourcePoint[] points = this.loadPoints();
    int ratioIndex = -1;
    int firstOfRatio = 0;
    int secondOfRatio = 0;
    int ratioFactor = 0;

    for(int i = 0; i < measures.length; ++i) {
      Metric measure = measures[i];
      if (measure instanceof RatioMetric) {
        RatioMetric ratio = (RatioMetric)measure;
        // Allows only one ratio metric; a second one fails this check.
        Preconditions2.requireEqual(ratioIndex, -1);
        ratioFactor = ratio.getFactor();
        // Both operands must be among the configured metrics, or indexOf throws.
        firstOfRatio = this.indexOf(ratio.first);
        secondOfRatio = this.indexOf(ratio.second);
        ratioIndex = i;
      }
    }

    // the ratio column is computed from the two columns it divides
    if (ratioIndex != -1) {
      Preconditions2.requireNonNegative(firstOfRatio);
      Preconditions2.requireNonNegative(secondOfRatio);

      for (SourcePoint point : points) {
        // For example, first = 300, factor = 100 and second = 1200 give safeDivide(30000, 1200).
        point.weights[ratioIndex] = RatioMetric.safeDivide(point.weights[firstOfRatio] * (long)ratioFactor, point.weights[secondOfRatio]);
      }
    }

    ArrayList rows = new ArrayList();

    for (SourcePoint point : points) {
      rows.add(new CallEntry(point));
    }

    // With a zero-length argument array, toArray allocates a new array of the exact size.
    CallEntry[] entries = (CallEntry[])rows.toArray(CallEntry.EMPTY4);
    if (entries == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return entries;
    }
  }

  /**
   * Unwraps CalleesTab.CalleeValue before comparing, so a plain metric matches a column that wraps
   * it. An absent metric throws UnexpectedValueException.
   */
  private int indexOf(@NotNull Metric column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      for(int i = 0; i < measures.length; ++i) {
        Metric measure = measures[i];
        if (measure instanceof CalleesTab.CalleeValue) {
          measure = ((CalleesTab.CalleeValue)measure).inner;
        }
        if (column.equals(measure)) {
          return i;
        }
      }

      throw new UnexpectedValueException(column);
    }
  }

  /**
   * Always empty, so no row has children and the list stays flat.
   */
  @NotNull
  protected final Row[] getChildren(@NotNull Row node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      Row[] result = Row.EMPTY;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return result;
      }
    }
  }


  @NotNull
  protected SourcePoint[] loadPoints() {
    // Passes hotPathsOnly as false, so the hot-path sets stay empty and are not consulted.
    SourcePoint[] result = this.collectPoints(this.profile, this.measures, this.focus, false, this.scope);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  /**
   * Same result as buildPathSelection.
   */
  @NotNull
  public final PooledMarker markerFor(@NotNull CallEntry multiEntry, @NotNull ArrayList<MethodInfo> pathBuffer) {
    return buildPathSelection(multiEntry, pathBuffer);
  }

  /**
   * Appends the method of the row and of each ancestor to pathBuffer, then reverses the whole
   * buffer, including entries it already held. It marks the instances of the last method reached
   * and, when a selection exists, keeps only marks that are also in it.
   */
  @NotNull
  public final PooledMarker buildPathSelection(@NotNull CallEntry multiEntry, @NotNull ArrayList<MethodInfo> pathBuffer) {
    if (multiEntry == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (pathBuffer == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      MethodInfo method = null;

      Row element;
      for(element = multiEntry; element != null; element = (Row)this.getParent((Object)element)) {
        // Every row on the walk must be a CallEntry whose data is a SourcePoint.
        SourcePoint point = (SourcePoint)((CallEntry)element).data;
        pathBuffer.add(point.method);
        method = point.method;
      }

      Collections.reverse(pathBuffer);
      ProfileData context = this.profile.getState().getContext();
      PooledMarker marker = context.createSummary();
      HeapPaths.markInstances(context, method, marker);
      if (this.selection != null) {
        marker.and(this.selection);
      }

      if (marker == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return marker;
      }
    }
  }

  /**
   * Sums each method's own weight over all events that are not skipped, and puts methods above the
   * threshold in hots. It then walks up the parent frames of qualifying events and puts every
   * frame method found in parents.
   */
  private static void markHotPaths(@NotNull Metric valueSource, @NotNull Database profile, @NotNull HashSet<MethodInfo> hots, @NotNull HashSet<MethodInfo> parents) {
    if (valueSource == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (profile == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (hots == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else if (parents == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    } else {
      ProfilingSession state = profile.getState();
      PooledMarker eventsToSkip = state.getColumnCache().getMarks();
      FrameTable stackTable = state.getStackTable();
      ExclusiveSizeNode ownWeightSource = new ExclusiveSizeNode(profile, valueSource, "", "");
      ObjectLongMap weights = new ObjectLongMap();
      long maxWeight = 0L;

      // Runs from the last event down to event 1; event 0 is not visited.
      for(int i = state.getSize() - 1; i > 0; --i) {
        if (!eventsToSkip.isMarked(i)) {
          long weight = ownWeightSource.getSampleValue(i);
          MethodInfo method = state.findEvent(i);
          weights.adjustOrPut(method, weight);
          maxWeight = Math.max(weight, maxWeight);
        }
      }

      // a method is hot when its own weight exceeds 1/50 of the largest one
      long threshold = maxWeight / 50L;
      // maxWeight is the largest single-event weight, while the values checked here are per-method
      // sums. With maxWeight 5000 the threshold is 100, so a method totalling 101 is hot.
      weights.forEachEntry((ObjectLongProcedure<MethodInfo>) (method, weight) -> {
         if (weight > threshold) {
            hots.add(method);
         }

         return true;
      });

      // Both markers are closed when the walk ends. The iterated set is every event that is in
      // neither the agent-options marker nor the skip marks.
      try (PooledMarker unmarkedEvents = state.getAgentOptions().or(eventsToSkip).invert();
           PooledMarker visited = state.getAgentOptions()) {
         EventIterator i = unmarkedEvents.iterate();

         while(i.advance()) {
            int event = i.current();
            if (!visited.isMarked(event)) {
               MethodInfo info = state.requireMethod(event);
               // Init and own methods start no parent walk.
               if (!info.isInit && !info.isOwn) {
                  int parentEvent = stackTable.parentFrame(event);

                  // The walk stops at frame 0 or at a frame already visited, so each frame's chain
                  // is climbed only once. The starting event itself is not marked.
                  while(parentEvent != 0 && !visited.isMarked(parentEvent)) {
                     visited.mark(parentEvent);
                     parents.add(state.requireMethod(parentEvent));
                     parentEvent = stackTable.parentFrame(parentEvent);
                  }
               }
            }
         }
      }
   }
  }

  @NotNull
  protected SourcePoint[] collectPoints(@NotNull Database database, @NotNull Metric[] measures, @Nullable2 MethodState focus, boolean hotPathsOnly, @NotNull CostCategory category) {
    if (database == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (measures == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (category == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    } else {
      Preconditions2.checkNoNullElements(measures);
      ProfilingSession state = database.getState();
      ProfileData context = state.getContext();
      FrameTable frameTable = context.getFrameTable();
      ColumnCache columnCache = state.getColumnCache();
      ObjectLongMap[] totals = new ObjectLongMap[measures.length];

      for(int i = 0; i < totals.length; ++i) {
        totals[i] = new ObjectLongMap();
      }

      HashSet<MethodInfo> hots = new HashSet<>();
      HashSet<MethodInfo> parents = new HashSet<>();
      if (hotPathsOnly) {
        // The hot and parent sets are computed from the first metric only.
        markHotPaths(measures[0], database, hots, parents);
      }

      PooledMarker marks = columnCache.getMarks();
      EventIterator filter = state.createFilter(category, focus);

      while(filter.advance()) {
        int event = filter.current();
        if (this.selection != null && !this.selection.contains(event)) {
          continue;
        }

        MethodInfo info = frameTable.requireMethod(event);
        // In hot-path mode, a marked event is dropped when its method is a parent, and an unmarked
        // event is dropped when its method is not hot. Synthetic methods are always dropped.
        if (hotPathsOnly && (marks.isMarked(event) ? parents.contains(info) : !hots.contains(info)) || info.isSynthetic()) {
          continue;
        }

        boolean useSumColumn = context.isVisited(event);

        for(int i = 0; i < measures.length; ++i) {
          Metric measure = measures[i];
          // For events the context reports as visited, only OWN_WEIGHT and CPU_INVOCATION_COUNT
          // metrics add their sample.
          if (!useSumColumn || measure.getAggregation() == Metric.Aggregation.OWN_WEIGHT || measure.getAggregation() == Metric.Aggregation.CPU_INVOCATION_COUNT) {
            long sample = measure.getSampleValue(event);
            totals[i].adjustOrPut(info, sample);
          }
        }
      }

      // Rows are the methods in the first metric's map; every other column is looked up by the
      // same method.
      SourcePoint[] points = new SourcePoint[totals[0].size()];
      int count = 0;
      ObjectLongIterator it = totals[0].iterator();

      while(it.hasNext()) {
        it.advance();
        MethodInfo method = (MethodInfo)it.key();
        long[] values = new long[measures.length];

        for(int j = 0; j < values.length; ++j) {
          values[j] = totals[j].get(method);
        }

        points[count++] = new SourcePoint(method, 0, values, (SourcePoint)null, -1);
      }

      if (points == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return points;
      }
    }
  }

  /**
   * A row's wrapped form is its method, as given by getMethod.
   */
  @Override
  @NotNull
  public Object wrapElement(@NotNull Object element) {
    if (element == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      Object result = this.getMethod((Row)element);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return result;
      }
    }
  }

  /**
   * Delegates to getChildren, which returns no children.
   */
  @Override
  @NotNull
  protected Object[] getDefaultChildren(@NotNull Object node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      Object[] result = this.getChildren((Row)node);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return result;
      }
    }
  }

  /**
   * The store obtains its rows here, so each call rebuilds them from the profile.
   */
  @Override
  @NotNull
  protected Object[] newElementArray() {
    CallEntry[] result = this.buildRows();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  /**
   * Renders the value of one metric column for a row, and adds a total unless skipTotals is set.
   */
  private final class WeightColumn extends ApproximationRenderer {
    private final int column;

    public WeightColumn(int column, @NotNull Metric weightType, @NotNull TracingMode table) {
      super(weightType, table);
      if (weightType == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (table == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      } else {
        // The index must lie within measures, because it reads both measures and the row's values.
        Preconditions2.requireNonNegative(column);
        Preconditions2.requireTrue(column < measures.length);
        this.column = column;
      }
    }

    @Override
    protected void applyEntry(@NotNull CallEntry data) {
      if (data == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
        Metric vm = measures[this.column];
        this.setValue(data.values[this.column], vm.getScale());
        this.appendPrefix(profile.getState(), data, vm);
        // Counts and averages get no total.
        if (!skipTotals && vm.getAggregation() != Metric.Aggregation.CPU_INVOCATION_COUNT && vm.getAggregation() != Metric.Aggregation.AVERAGE) {
          long value = vm.getDefaultValue();
          // A default value of -1 falls back to the sample value of event 0.
          if (value == -1L) {
            value = vm.getSampleValue(0);
          }

          if (vm.isAvailable()) {
            // The total is divided by the metric scale; for example 5,000,000 with scale 1000
            // gives 5000. It is set only when the metric is available.
            this.setTotal(value / vm.getScale());
          }
        }

      }
    }
  }
}
