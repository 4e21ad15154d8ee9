/*
 * Builds a sortable, lazily expanded call-tree table. Each row holds one long value per metric in
 * `columns`. `collectRows` fills the roots: one root-frame row in aggregated mode, otherwise one
 * row per thread that has tfi. `getChildRows` expands a row by merging column-cache indices,
 * visible own frames and, when a time column is present, probe nodes from the tracker. The first
 * table column draws the tree through `CallTreeRenderer`, and each metric column draws its value
 * and total through `ColumnAccumulator`. Row keys pack a thread id with a frame index, and
 * `refresh` must run before the roots reflect a session.
 */
package com.alvero.ae.methodlist;

import app.hash.IntList;
import com.alvero.ui.ApproximationRenderer;
import com.alvero.ui.TracingMode;
import com.alvero.ui.CostCategory;
import com.alvero.ae.inspect.Reserved;
import com.alvero.ae.statistics.CpuEstimationPanel;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.allocation.SessionObjectCountMetric;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.probe.db.AvgTimeColumn;
import com.alvero.probe.db.CountColumn;
import com.alvero.probe.db.ProbeNode;
import com.alvero.probe.db.TimeColumn;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.snapshot.ByteCodec;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ColumnCache;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ExclusiveSizeNode;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileSource;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ReachabilityTracker;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.ArrayUtil;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;

import java.util.ArrayList;
import java.util.HashSet;

public final class CallContext extends ElementTreeModel2<CallEntry>
{
  /**
   * Read once when the class loads. When true, per-thread rows of a CPU tree show no bar in
   * `ColumnAccumulator`.
   */
  private static final boolean hideThreadBar = SystemProperties.getBooleanProperty("yjp.hide.thread.bar", false);
  /**
   * Defaults to true. When false and filtering is on, `computeChildren` adds no own frames under
   * marked frames.
   */
  private static final boolean showLineInFilteredMethod = SystemProperties.getBooleanProperty("yk.show.line.in.filtered.method", true);

  @NotNull
  private final Database database;
  /**
   * When true, rows carry no thread and values come from `getSampleValue`. `computeChildren`
   * requires the thread to be null exactly in this mode.
   */
  private final boolean aggregated;

  /**
   * Index k here matches `values[k]` of every `CallEntry` and table column k + 1.
   */
  @NotNull
  public final Metric[] columns;
  /**
   * When true, `ColumnAccumulator` sets a value but never a total.
   */
  private final boolean skipNested;

  @NotNull
  private final CostCategory threadKind;
  @NotNull
  private ProbeStack filter2 = new ProbeStack();

  /**
   * Root rows; empty until `collectRows` runs.
   */
  @NotNull
  private CallEntry[] rows = CallEntry.EMPTY4;
  /**
   * Enables probe-node children in `computeChildren`.
   */
  private final boolean hasTracing;

  @Nullable2
  public final ReachabilityTracker lineFilter;

  public CallContext(@NotNull ServiceComponent injector, @NotNull Database database, boolean aggregated, @NotNull Metric[] columns, boolean skipNested, @NotNull CostCategory threadKind)
  {
    super(CallEntry.EMPTY4, new NonZeroNodeFilter(columns));
    if (injector == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (database == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (columns == null)
    {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (threadKind == null)
    {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    this.database = database;
    this.aggregated = aggregated;
    this.columns = columns;
    this.skipNested = skipNested;
    this.threadKind = threadKind;

    ExclusiveSizeNode ownTimeColsEntry = null;
    boolean hasTracing = false;

    ReachabilityTracker ft = null;
    // The scan stops at the first `TimeColumn`, `SessionObjectCountMetric` or `CpuTimeSeries`.
    // Only a `TimeColumn` sets tracing and the filter, and a `CpuTimeSeries` stops it with neither
    // set. For example, [`CountColumn`, `TimeColumn`] skips the count, then the time column sets
    // tracing and creates the own-size entry.
    for (Metric c : columns)
    {
      if (c instanceof TimeColumn)
      {
        hasTracing = true;
        ft = ((TimeColumn)c).getThreadFilter();
      } else if (c instanceof CpuEstimationPanel.CpuTimeSeries)
        break;
      if (c instanceof SessionObjectCountMetric || c instanceof TimeColumn)
      {
        ownTimeColsEntry = new ExclusiveSizeNode(this.database, c, "", "");
        break;
      }
    }
    this.hasTracing = hasTracing;
    this.lineFilter = ft;

    TracingMode mode = TracingMode.fromType(threadKind);
    CallTreeRenderer methodRenderer = new CallTreeRenderer(injector, this.database, CallTreeRenderer.RenderMode.DIRECT_CALL, ownTimeColsEntry, mode);
    // The renderer receives this model so it can consult the probe stack and rows while drawing.
    methodRenderer.setFilter(this);
    addColumn(new TreeColumn<CallEntry>("Call Tree", new NodeComparator(this.database), methodRenderer));

    // Ends as the index of the last enabled metric, or 0 if none is enabled. For enabled flags
    // [true, false, true] it is 2, so sorting uses table column 3.
    int defaultSortColumn = 0;
    for (int i = 0; i < this.columns.length; i++)
    {
      Metric c = this.columns[i];
      addColumn(TreeColumn.descending(c.getName())
        .setHeader(c.getDescription())
        .setLayout(new ColumnAccumulator(i, c, mode))
        .setComparator(new ValueComparator(i))
        .setActive(c.getEnabled()));
      if (c.getEnabled())
        defaultSortColumn = i;
    }

    // the call tree column comes first, so metric columns start at 1
    setSortState(getSortState().withColumn(1 + defaultSortColumn));
  }

  @NotNull
  public ProbeStack getProbeStack()
  {
    ProbeStack probeStack = filter2;
    if (probeStack == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return probeStack;
  }

  public void setFilter(@NotNull ProbeStack filter2)
  {
    if (filter2 == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.filter2 = filter2;
  }

  @NotNull
  public Database getDataSource()
  {
    Database database2 = database;
    if (database2 == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return database2;
  }

  /**
   * Alias of `getDataSource`.
   */
  public Database getDatabase() { return getDataSource(); }

  /** The session refresh reads; until one is set, the database's current state. */
  @Nullable2
  private ProfilingSession session;

  public void setSession(@NotNull ProfilingSession session) { this.session = session; }

  /**
   * Alias of `setSession`; takes effect at the next `refresh`.
   */
  public void setSnapshot(@NotNull ProfilingSession snapshot) { setSession(snapshot); }

  /** The undo stack of the "Expand filtered calls" changes. */
  @NotNull
  public ProbeStack getUndoStack() { return getProbeStack(); }

  /** Rebuilds the roots from the session last set, or the database's current session, and resets the tree (as the exception flame graph does) so its views reload. */
  public void refresh() { collectRows(session != null ? session : getDataSource().getState()); reset(); }

  /**
   * Replaces the roots but does not reset the tree, so views see the new rows only after `refresh`
   * calls `reset`. Thread values are read at index 0, the root frame, and threads without tfi get
   * no row.
   */
  public void collectRows(@NotNull ProfilingSession profilingSession)
  {
    if (profilingSession == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ArrayList arrayList = new ArrayList();
    if (aggregated)
    {
      long[] rootValues = new long[columns.length];
      for (int i = 0; i < columns.length; i++)
      {
        Metric column = columns[i];
        rootValues[i] = column.getSampleValue(0);
      }
      // The single aggregated root takes every metric's sample value at the root index.
      arrayList.add(new CallEntry(new CallFrame(CallFrame.INDEX_ROOT), rootValues));
    } else
    {
      profilingSession.getThreadTable().forEach((agentNext, agent) ->
      {
        if (!agent.hasTfi())
        {
          return;
        }
        long[] threadValues = new long[columns.length];
        for (int k = 0; k < columns.length; k++)
        {
          Metric column = columns[k];
          threadValues[k] = column.getThreadValue(agent, 0);
        }
        arrayList.add(new CallEntry(agent, threadValues));
      });
    }
    rows = (CallEntry[])arrayList.toArray(CallEntry.EMPTY4);
  }

  /**
   * For a frame row, adds the packed key of the frame and of each ancestor. It walks `parentFrame`
   * until a negative index, reading the database's current state rather than the session set for
   * refresh. Thread and probe rows add nothing.
   */
  public void addChildKeys(@NotNull HashSet<Object> set, @NotNull CallEntry entry)
  {
    if (set == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (entry == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (entry.data instanceof CallFrame)
    {
      CallFrame callFrame = (CallFrame)entry.data;
      ThreadInfo agentNode = entry.node;
      // Id 0 is used when the row has no thread, as in aggregated mode.
      int agentId = agentNode != null ? agentNode.id : 0;

      FrameTable stackTable = database.getState().getStackTable();
      int i = callFrame.getIndex();
      while (i >= 0)
      {
        set.add(ByteCodec.pack(agentId, i));
        i = stackTable.parentFrame(i);
      }
    }
  }

  @NotNull
  public Object getKey(@NotNull CallEntry callEntry)
  {
    if (callEntry == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Thread rows pack their id with index 0, and frame rows pack the thread id with the frame
    // index. Other rows fall back to the superclass key.
    if (callEntry.data instanceof ThreadInfo || callEntry.data instanceof CallFrame)
    {
      ThreadInfo agentNode2 = callEntry.node;
      int agentId2 = agentNode2 != null ? agentNode2.id : 0;
      Long key = ByteCodec.pack(agentId2, callEntry.data instanceof CallFrame ? ((CallFrame)callEntry.data).getIndex() : 0);
      if (key != null)
      {
        return key;
      }
    } else
    {
      // Calls `super`, because the overridden `wrapElement` delegates back to `getKey` and would
      // recurse.
      Object obj = super.wrapElement(callEntry);
      if (obj != null)
      {
        return obj;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Child rows come in the order own frames, then column-cache indices, then probe nodes. For 4
   * indices and 2 probes the array has 6 slots, and the probes fill slots 4 and 5. Hidden probes
   * leave their slot null, and those nulls are removed before returning.
   */
  private CallEntry[] computeChildren(@Nullable2 ThreadInfo agentNode, CallFrame callFrame)
  {
    // Fails unless the thread is null exactly when the model is aggregated.
    Preconditions2.requireTrue(agentNode == null == aggregated);
    int i = callFrame.getIndex();
    ProfilingSession state = database.getState();
    ColumnCache columnSh = state.getColumnCache();
    FrameTable methodTable = state.getStackTable();
    int[] indexArray = columnSh.computeIndices(i, getProbeStack().find(agentNode));

    // Own (line) frames, which computeIndices leaves out, are prepended, except at the root frame 0
    // and in a marked frame when filtering is on and line display in filtered methods is off. Only
    // visible (own) frames are kept, and nothing is added if none are visible.
    if (!(i == 0 || !showLineInFilteredMethod && state.getEnvironment().filteringEnabled && columnSh.getMarks().contains(i)))
    {
      // Visible children are collected in stack-table sibling order, and the cache indices are
      // appended after them so own frames lead.
      IntList j = new IntList();
      for (int callFrameIndex = methodTable.firstChildFrame(i); callFrameIndex != -1; callFrameIndex = methodTable.nextSiblingFrame(callFrameIndex))
      {
        if (state.requireMethod(callFrameIndex).visible) j.add(callFrameIndex);
      }
      if (!j.isEmpty())
      {
        j.addAll(indexArray);
        indexArray = j.toArray();
      }
    }
    int agentId = agentNode != null ? agentNode.id : 0;
    // Probes are looked up by thread id (0 when aggregated) and parent frame index, and only when
    // a time column exists.
    ArrayList<ProbeNode> result = hasTracing ? state.getTracker().probeIndex.getNodes(agentId, i) : null;
    CallEntry[] values = new CallEntry[indexArray.length + (result != null ? result.size() : 0)];
    for (int row = 0; row < indexArray.length; row++)
    {
      int valueIdx = indexArray[row];
      long[] rowValues = new long[columns.length];
      for (int k = 0; k < rowValues.length; k++)
      {
        Metric column = columns[k];
        rowValues[k] = aggregated ? column.getSampleValue(valueIdx) : column.getThreadValue(agentNode,valueIdx);
      }
      // Aggregated children carry no thread, matching the precondition for their own expansion.
      values[row] = agentNode != null ? new CallEntry(agentNode, new CallFrame(valueIdx), rowValues) : new CallEntry(new CallFrame(valueIdx), rowValues);
    }

    boolean hideLine = false;
    if (result != null)
    {
      for (int probeIndex = 0; probeIndex < result.size(); probeIndex++)
      {
        ProbeNode profilerProbeTreeNode = result.get(probeIndex);
        // The filter test uses the parent frame, not the probe. A filtered frame therefore hides
        // all its probes, and probes with empty names are hidden one by one.
        if (lineFilter !=null && lineFilter.isFiltered(state.getContext(), i))
          hideLine = true;
        else if (profilerProbeTreeNode.name.isEmpty())
          hideLine = true;
        else
        {
          long[] probeValues = new long[columns.length];
          for (int position = 0; position < probeValues.length; position++)
          {
            Metric column = columns[position];
            // Time and size columns take the probe's sum, CPU time series take the sum times 1000,
            // and counts take the max. The average is sum over max: a sum of 600 with a max of 3
            // gives 200. Columns of any other type stay 0.
            if (column instanceof TimeColumn || column instanceof ExclusiveSizeNode)
            {
              probeValues[position] = profilerProbeTreeNode.sumValue;
            } else if (column instanceof CpuEstimationPanel.CpuTimeSeries)
            {
              probeValues[position] = profilerProbeTreeNode.sumValue * 1000L;
            } else if (column instanceof CountColumn || column instanceof CpuEstimationPanel.SampleCountSeries)
            {
              probeValues[position] = profilerProbeTreeNode.maxValue;
            } else if (column instanceof AvgTimeColumn)
            {
              probeValues[position] = profilerProbeTreeNode.sumValue / profilerProbeTreeNode.maxValue;
            }
          }
          values[probeIndex + indexArray.length] = new CallEntry(agentNode, profilerProbeTreeNode, probeValues);
        }
      }
    }
    // `removeNulls` runs only when a slot was left empty.
    return hideLine ? ArrayUtil.removeNulls(values) : values;
  }

  @NotNull
  protected CallEntry[] getRows()
  {
    CallEntry[] values = rows;
    if (values == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return values;
  }

  @NotNull
  protected CallEntry[] getChildRows(@NotNull CallEntry parent)
  {
    if (parent == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Thread rows expand from the root frame, and frame rows expand with the entry's own thread.
    // Reserved and probe rows are leaves, and any other data type throws.
    Object obj = parent.data;
      if (obj instanceof ThreadInfo)
      {
        CallEntry[] entryArray = computeChildren((ThreadInfo)obj, new CallFrame(CallFrame.INDEX_ROOT));
        if (entryArray != null)
        {
          return entryArray;
        }
      } else if (obj instanceof CallFrame)
      {
        CallEntry[] entryArray2 = computeChildren(parent.node, (CallFrame)obj);
        if (entryArray2 != null)
        {
          return entryArray2;
        }
      } else if (obj instanceof Reserved || obj instanceof ProbeNode)
      {
        CallEntry[] entryArray3 = CallEntry.EMPTY4;
        if (entryArray3 != null)
          return entryArray3;
      } else
      {
        throw new UnexpectedValueException(obj);
      }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Renders the value of one metric column and, when available, its total, which the superclass
   * uses for the bar.
   */
  private final class ColumnAccumulator extends ApproximationRenderer
  {
    private final int columnIndex;

    public ColumnAccumulator(int columnIndex, @NotNull Metric column, @NotNull TracingMode tracingMode)
    {
      super(column, tracingMode);
      if (column == null)
      {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (tracingMode == null)
      {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      this.columnIndex = columnIndex;
    }

    /**
     * Invocation-count, average and own-weight metrics show nothing on thread rows and root-frame
     * rows, and own-weight shows nothing on Reserved rows. Otherwise the row value is set with the
     * metric scale and prefixed. A total is computed unless nested totals are skipped or the
     * metric is unavailable.
     */
    @Override
    protected void applyEntry(@NotNull CallEntry entry)
    {
      if (entry == null)
      {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      Metric metric = CallContext.this.columns[columnIndex];
      Metric.Aggregation aggregation = metric.getAggregation();
      Object obj = entry.data;
      if (aggregation != Metric.Aggregation.CPU_INVOCATION_COUNT && aggregation != Metric.Aggregation.AVERAGE && aggregation != Metric.Aggregation.OWN_WEIGHT
        || !(obj instanceof ThreadInfo) && (!(obj instanceof CallFrame) || !((CallFrame) obj).isRoot()))
      {
        if (!(obj instanceof Reserved) || aggregation != Metric.Aggregation.OWN_WEIGHT)
        {
          setValue(entry.values[columnIndex], metric.getScale());
          appendPrefix(CallContext.this.database.getState(), entry, metric);
          if (!CallContext.this.skipNested && metric.isAvailable())
          {
            // Reserved rows, and probe rows in a sample-count column, get a value but no total.
            if (obj instanceof Reserved)
            {
              clearTotal();
              return;
            }
            if (metric instanceof CpuEstimationPanel.SampleCountSeries && obj instanceof ProbeNode)
            {
              clearTotal();
              return;
            }
            if (hideThreadBar && !CallContext.this.aggregated && CallContext.this.threadKind == CostCategory.CPU && obj instanceof ThreadInfo)
            {
              setBarVisible(false);
            }
            // The total is the root sample value when aggregated or not a CPU tree, otherwise the
            // root value of the row's thread. A CPU per-thread row without a thread fails
            // `requireNonNull`. With scale 1000, a total of 5,000,000 becomes 5000.
            long j = (CallContext.this.aggregated || CallContext.this.threadKind != CostCategory.CPU) ? metric.getSampleValue(0) : metric.getThreadValue(Preconditions2.requireNonNull(entry.node), 0);
            if (metric.isAvailable())
            {
              setTotal(j / metric.getScale());
            }
          }
          return;
        }
        return;
      }
    }
  }

  /**
   * Alias of `createColumns`.
   */
  @NotNull
  public static Metric[] createTreeColumns(@NotNull ProfileSource profile, boolean showOwnTime, boolean secondaryMetricsFirst)
  {
    return createColumns(profile, showOwnTime, secondaryMetricsFirst);
  }

  /**
   * Column order is time, then the average (only with own time shown in tracing mode), then own
   * time when `secondaryMetricsFirst`, then count when one was created. For tracing with own time,
   * no secondary metrics and a count, this gives [time, average, count].
   */
  @NotNull
  public static Metric[] createColumns(@NotNull ProfileSource profile, boolean showOwnTime, boolean secondaryMetricsFirst)
  {
    if (profile == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ArrayList metricsArr = new ArrayList();
    TimeColumn timeColumn = new TimeColumn(profile);
    metricsArr.add(timeColumn);

    boolean isTracing = profile.getCurrent().getCpuMode() == CpuProfilingMode.CPU_MODE_TRACING;
    CountColumn countMetric = CountColumn.create(profile);

    if (showOwnTime && isTracing)
    {
      // The average needs the count column, so tracing mode must have produced one.
      Preconditions2.requireNonNull(countMetric);
      metricsArr.add(new AvgTimeColumn(timeColumn, countMetric));
    }
    if (secondaryMetricsFirst)
    {
      metricsArr.add(timeColumn.createOwnTimeColumn());
    }
    if (countMetric != null)
    {
      metricsArr.add(countMetric);
    }

    Metric[] metricsArray = (Metric[]) metricsArr.toArray(Metric.NONE);
    if (metricsArray == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return metricsArray;
  }

  /**
   * Tree identity for an element is its `getKey` result.
   */
  @Override
  @NotNull
  public Object wrapElement(@NotNull Object par1)
  {
    if (par1 == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Object key = getKey((CallEntry) par1);
    if (key == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return key;
  }

  /**
   * Delegates to `addChildKeys`, which adds the row and its ancestor keys.
   */
  @Override
  public void collectElements(@NotNull HashSet<Object> hashSet, @NotNull CallEntry par2)
  {
    if (hashSet == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (par2 == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    addChildKeys(hashSet, par2);
  }

  /**
   * Delegates to `getChildRows`, which computes children on each call rather than caching them.
   */
  @Override
  @NotNull
  protected Object[] getChildren(@NotNull Object par1)
  {
    if (par1 == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    CallEntry[] entryArr = getChildRows((CallEntry) par1);
    if (entryArr == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return entryArr;
  }

  /**
   * Returns the roots held by the last `collectRows`.
   */
  @Override
  @NotNull
  protected Object[] newElementArray()
  {
    CallEntry[] entryArr = getRows();
    if (entryArr == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return entryArr;
  }
}
