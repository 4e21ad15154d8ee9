/*
 * Builds a tree-table model of profiling results. The roots are either one aggregated root frame
 * or one row per thread, plus an optional row for heap objects that have no recorded allocating
 * thread. Each row's children are computed on demand from the call-frame table. The constructor
 * scans the metrics once to choose the call-tree renderer's weight and any source of extra query
 * rows, then adds a call-tree column and one value column per metric. refreshRows must run to fill
 * the roots; getDefaultChildren then reaches buildRows, and ColumnNode reads each row's
 * precomputed values by column index.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.allocation.CpuEstimationPanel;
import com.alvero.ak.arrayview.ObjectMarker;
import com.alvero.ak.table.Column;
import com.alvero.alloc.AllocationCountMetric;
import com.alvero.alloc.AvgGcedSizeColumn;
import com.alvero.alloc.GcCollectedObjectsProbe;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectCountMetric;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.ByteUtils;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.EntryMultimap;
import com.alvero.graph.ExclusiveWeight;
import com.alvero.graph.FilteredRowCache;
import com.alvero.graph.FrameTable;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.VisitTracker;
import app.hash.IntBuffer;
import com.alvero.query.CountColumn;
import com.alvero.query.NoScaleMarker;
import com.alvero.query.QueryKey;
import com.alvero.query.TimeColumn;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.RowAdapter;
import com.alvero.ui.TraceMode;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.protocol.generated.CpuProfilingMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public  final class AllocationSession extends RowModelBase {
   /**
    * Read once at class load and false by default; when true, per-thread CPU mode hides the bar on
    * thread rows.
    */
   private  static final boolean hideThreadBar = SystemProperties.getBoolean("yjp.hide.thread.bar", false);
   /**
    * True by default, which makes buildRows list line-number children even for a frame the agent's
    * method filter has marked.
    */
   private  static final boolean showLineInFilteredMethod = SystemProperties.getBoolean("yk.show.line.in.filtered.method", true);
   private @NotNull final Database snapshot;
   private  final boolean omitUnmatched;
   private  final boolean aggregated;
   /**
    * Both fields hold the same array; position i here matches AllocationEntry.values[i],
    * ColumnComparator(i) and ColumnNode(i).
    */
   public @NotNull final Metric[] columns;
   public @NotNull final Metric[] mode;
   /**
    * Objects scanned for the unattributed row; when null, refreshRows adds no such row.
    */
   private @Nullable final HeapMarker sampleSet;
   /**
    * When true, ColumnNode sets only cell values and never a total.
    */
   private  final boolean keepAll;
   private @NotNull final MeasureKind profilingMode;
   /**
    * Per-thread recording contexts; buildRows looks up the context of the thread being expanded on
    * each call.
    */
   private @NotNull RecordingContexts selection = new RecordingContexts();
   /**
    * Set when a TimeColumn or CpuTimeSeries was seen before the constructor's scan stopped; it
    * enables timeline extra rows.
    */
   private  final boolean hasExtra;
   /**
    * Stack counts of a CpuTimeSeries; when present, buildRows takes them in preference to the
    * timeline.
    */
   private @Nullable final EntryMultimap extraProvider;
   public @Nullable final VisitTracker filter;
   /**
    * Roots from the last refreshRows, empty until it first runs.
    */
   private @NotNull AllocationEntry[] rows;

   public AllocationSession(@NotNull final AppComponent2 appServices, @NotNull final Database database, final boolean omitUnmatched, final boolean aggregated, @NotNull final Metric[] metrics, @Nullable final HeapMarker sampleSet, final boolean keepAll, @NotNull final MeasureKind profilingMode) {
      super(new NodeAcceptFilter(metrics));
      this.rows = AllocationEntry.EMPTY;
      // Only parameters 1, 2, 5 and 8 are checked; sampleSet may be null.
      if (appServices == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (database == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (metrics == null) {
         throw new IllegalArgumentException("Parameter 5 must not be null");
      }
      if (profilingMode == null) {
         throw new IllegalArgumentException("Parameter 8 must not be null");
      }
      this.snapshot = database;
      this.omitUnmatched = omitUnmatched;
      this.aggregated = aggregated;
      this.columns = metrics;
      this.mode = metrics;
      this.sampleSet = sampleSet;
      this.keepAll = keepAll;
      this.profilingMode = profilingMode;
      // The scan stops at the first metric that can weight the call tree, so a TimeColumn or
      // CpuTimeSeries after it leaves the extra-row fields unset. Example: with
      // [ObjectCountMetric, TimeColumn], the first pass builds the weight and breaks, and hasExtra
      // stays false.
      ExclusiveWeight exclusiveWeight = null;
      boolean hasExtra = false;
      EntryMultimap stackCounts = null;
      VisitTracker tree = null;
      for (final Metric metric : metrics) {
         // A TimeColumn is also weight-eligible, so it sets the baseline filter and ends the scan
         // on the same pass.
         if (metric instanceof TimeColumn) {
            hasExtra = true;
            tree = ((TimeColumn)metric).getBaseline();
         }
         else if (metric instanceof CpuEstimationPanel.CpuTimeSeries) {
            stackCounts = ((CpuEstimationPanel.CpuTimeSeries)metric).stackCounts;
            hasExtra = true;
         }
         if (!(metric instanceof ObjectCountMetric) && !(metric instanceof AllocationCountMetric) && !(metric instanceof TimeColumn) && !(metric instanceof GcCollectedObjectsProbe)) {
            continue;
         }
         exclusiveWeight = new ExclusiveWeight(this.snapshot, metric, "", "");
         break;
      }
      this.hasExtra = hasExtra;
      this.extraProvider = stackCounts;
      this.filter = tree;
      // One trace mode, taken from the profiling kind, is shared by the renderer and every metric
      // column.
      final TraceMode traceMode = TraceMode.fromProfilingKind(profilingMode);
      final MethodCallRenderer methodCallRenderer = new MethodCallRenderer(appServices, this.snapshot, MethodCallRenderer.Mode.DIRECT_CALL, exclusiveWeight, traceMode);
      // The renderer is given this session as its filter state.
      methodCallRenderer.setFilterState(this);
      this.addColumn(new Column<>("Call Tree", new NodeComparator(this.snapshot), methodCallRenderer));
      // Metric i goes to table column i + 1, because column 0 is the call tree.
      for (int i = 0; i < this.columns.length; ++i) {
         final Metric metric = this.columns[i];
         this.addColumn(new Column<>(metric.getName(), new ColumnComparator(i), new ColumnNode(i, metric, traceMode), metric.getTooltipText()));
      }
      // Column 0 is the call tree, so sort by the first metric column
      this.setSortColumn(this.getColumnModel().getColumn(1));
   }

   public @NotNull RecordingContexts getSelection() {
      final RecordingContexts selection = this.selection;
      if (selection == null) {
         throw new IllegalStateException("Method must not return null");
      }
      return selection;
   }

   public @NotNull RecordingContexts getRecordingContexts() {
      return getSelection();
   }

   public void setSelection(@NotNull final RecordingContexts selection) {
      if (selection == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.selection = selection;
   }

   public @NotNull Database getSnapshot() {
      final Database snapshot = this.snapshot;
      if (snapshot == null) {
         throw new IllegalStateException("Method must not return null");
      }
      return snapshot;
   }

   public void refreshRows(@NotNull final ProfilingContext profilingContext) {
      if (profilingContext == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      final ArrayList list = new ArrayList();
      // Aggregated mode has a single root: frame 0, valued by each metric's whole-snapshot sample
      // value.
      if (this.aggregated) {
         final long[] values = new long[this.columns.length];
         for (int i = 0; i < this.columns.length; ++i) {
            values[i] = this.columns[i].getSampleValue(0);
         }
         list.add(new AllocationEntry(new CallFrame(0), values));
      }
      else {
         // Only threads carrying the TFI flag get a root row, each valued at frame 0 for that
         // thread.
         profilingContext.getThreads().forEach((index, thread) -> {
            if (!thread.hasTfiFlag()) {
               return;
            }
            else {
               final long[] threadValues = new long[this.columns.length];
               for (int j = 0; j < this.columns.length; ++j) {
                  threadValues[j] = this.columns[j].getValueFor(thread, 0);
               }
               list.add(new AllocationEntry(thread, threadValues));
               return;
            }
         });
      }
      // Every marked object whose heap entry has no allocating thread is counted, and its shallow
      // size is summed. For example, three such objects of 16, 24 and 40 bytes give count 3 and
      // size 80.
      if (this.sampleSet != null && !this.omitUnmatched) {
         // Objects without a recorded allocating thread go into one extra row
         long count = 0L;
         long shallowSize = 0L;
         final HeapSnapshot heap = this.snapshot.requireMemPart();
         final BitMarkerIterator iterator = this.sampleSet.iterator();
         while (iterator.next()) {
            final int current = iterator.current();
            if (!heap.hasAllocatorThread(current)) {
               ++count;
               shallowSize += heap.getShallowSize(current);
            }
         }
         list.add(new AllocationEntry(new ObjectMarker(), count, shallowSize));
      }
      this.rows = (AllocationEntry[])list.toArray(AllocationEntry.EMPTY);
   }

   public void collectKeys(@NotNull final HashSet<Object> set, @NotNull final AllocationEntry allocationEntry) {
      if (set == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (allocationEntry == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      // Only frame rows add keys: one packed (thread, frame) key for the frame and for each
      // ancestor, found by following parentFrameOf until it gives a negative index. Example: frame
      // 7 with parent 3, whose parent is 0, whose parent is -1, adds (t,7), (t,3) and (t,0).
      if (allocationEntry.data instanceof CallFrame) {
         final CallFrame callFrame = (CallFrame)allocationEntry.data;
         final ThreadRecord owner = allocationEntry.owner;
         // Rows without an owner use thread id 0, the same id as aggregated mode.
         final int threadId = (owner != null) ? owner.threadId : 0;
         final FrameTable markers = this.snapshot.getState().getMarkers();
         int parent;
         for (int i = callFrame.getIndex(); i >= 0; i = parent) {
            set.add(ByteUtils.pack(threadId, i));
            parent = markers.parentFrameOf(i);
         }
      }
   }

   public @NotNull Object keyOf(@NotNull final AllocationEntry allocationEntry) {
      if (allocationEntry == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // A thread row is keyed as (thread id, 0), the same key as that thread's root frame 0; a
      // frame row is keyed by its own frame index.
      if (allocationEntry.data instanceof ThreadRecord || allocationEntry.data instanceof CallFrame) {
         final ThreadRecord owner = allocationEntry.owner;
         final int threadId = (owner != null) ? owner.threadId : 0;
         Long pack;
         if (allocationEntry.data instanceof CallFrame) {
            pack = ByteUtils.pack(threadId, ((CallFrame)allocationEntry.data).getIndex());
         }
         else {
            pack = ByteUtils.pack(threadId, 0);
         }
         if (pack != null) {
            return pack;
         }
         throw new IllegalStateException("Method must not return null");
      }
      else {
         // Unattributed-object rows and query rows fall back to the base class key.
         final Object key = super.getKey(allocationEntry);
         if (key != null) {
            return key;
         }
         throw new IllegalStateException("Method must not return null");
      }
   }

   private AllocationEntry[] buildRows(@Nullable final ThreadRecord threadRecord, @NotNull final CallFrame callFrame) {
      // The thread must be null exactly in aggregated mode; a mismatch is reported through
      // Checks.assertionFailed.
      if (threadRecord == null != this.aggregated) {
         Checks.assertionFailed();
      }
      final int index = callFrame.getIndex();
      final ProfilingContext state = this.snapshot.getState();
      final FilteredRowCache sources = state.getSources();
      final FrameTable markers = state.getMarkers();
      // Child frame indices come from the filtered source cache, restricted to the selection's
      // context for this thread.
      int[] rowIndices = sources.computeRowIndices(index, this.getSelection().findContext(threadRecord));
      // For non-root frames, line-number children are gathered from the frame table and placed
      // ahead of the cached children. They are left out only when the property is off, the agent's
      // method filter is on and this frame is marked.
      if (index != 0 && (AllocationSession.showLineInFilteredMethod || !state.getAgentMode().methodFilterEnabled || !sources.getMarkedFrames().contains(index))) {
         final IntBuffer intBuffer = new IntBuffer();
         for (int child = markers.firstChildOf(index); child != -1; child = markers.nextSiblingOf(child)) {
            if (state.getNode(child).isLine) {
               intBuffer.add(child);
            }
         }
         // When no line child exists, the cached index array is used unchanged.
         if (!intBuffer.isEmpty()) {
            intBuffer.addAll(rowIndices);
            rowIndices = intBuffer.toArray();
         }
      }
      final int length = rowIndices.length;
      final int threadId = (threadRecord != null) ? threadRecord.threadId : 0;
      ArrayList extraEntries = null;
      // Extra entries are keyed by thread id and frame index; the timeline is consulted only when
      // no stack counts exist and a TimeColumn was seen.
      if (this.extraProvider != null) {
         extraEntries = this.extraProvider.entriesFor(threadId, index);
      }
      else if (this.hasExtra) {
         extraEntries = state.getTimeline().entries.entriesFor(threadId, index);
      }
      // The array is sized for every frame row plus every extra entry; extra entry k lands in slot
      // length + k.
      final AllocationEntry[] array = new AllocationEntry[length + ((extraEntries != null) ? extraEntries.size() : 0)];
      for (int i = 0; i < length; ++i) {
         final int frame = rowIndices[i];
         final long[] values = new long[this.columns.length];
         for (int j = 0; j < values.length; ++j) {
            final Metric metric = this.columns[j];
            // Aggregated rows use whole-snapshot values; per-thread rows use that thread's value
            // at the frame.
            values[j] = (this.aggregated ? metric.getSampleValue(frame) : metric.getValueFor(threadRecord, frame));
         }
         // Per-thread rows keep their thread as owner, so deeper expansion and keys stay on that
         // thread.
         array[i] = ((threadRecord != null) ? new AllocationEntry(threadRecord, new CallFrame(frame), values) : new AllocationEntry(new CallFrame(frame), values));
      }
      boolean skipped = false;
      if (extraEntries != null) {
         for (int k = 0; k < extraEntries.size(); ++k) {
            final QueryKey queryKey = (QueryKey)extraEntries.get(k);
            // The reachability test depends only on the expanded frame, so when it holds, every
            // extra entry of this frame is dropped. Entries with empty SQL text are dropped one by
            // one.
            if (this.filter != null && this.filter.isReachable(state.getState(), index)) {
               skipped = true;
            }
            else if (queryKey.sql.isEmpty()) {
               skipped = true;
            }
            else {
               final long[] extraValues = new long[this.columns.length];
               for (int l = 0; l < extraValues.length; ++l) {
                  final Metric metric = this.columns[l];
                  // Time-like columns take totalTime, CPU-time series take it times 1000, count
                  // columns take lastTime, and the average column divides the two. For example,
                  // totalTime 5000 and lastTime 4 give 5000, 5000000, 4 and 1250. Other metric
                  // types stay 0.
                  if (metric instanceof TimeColumn || metric instanceof ExclusiveWeight) {
                     extraValues[l] = queryKey.totalTime;
                  }
                  else if (metric instanceof CpuEstimationPanel.CpuTimeSeries) {
                     extraValues[l] = queryKey.totalTime * 1000L;
                  }
                  else if (metric instanceof CountColumn || metric instanceof CpuEstimationPanel.SampleCountSeries) {
                     extraValues[l] = queryKey.lastTime;
                  }
                  else if (metric instanceof NoScaleMarker) {
                     extraValues[l] = queryKey.totalTime / queryKey.lastTime;
                  }
               }
               // The row's data is the QueryKey, so childRows treats it as a leaf; its owner is
               // null in aggregated mode.
               array[k + rowIndices.length] = new AllocationEntry(threadRecord, queryKey, extraValues);
            }
         }
      }
      // Skipped extra entries leave empty slots behind
      return skipped ? ArrayUtils.removeNulls(array) : array;
   }

   protected @NotNull AllocationEntry[] getRows() {
      final AllocationEntry[] rows = this.rows;
      if (rows == null) {
         throw new IllegalStateException("Method must not return null");
      }
      return rows;
   }

   protected @NotNull AllocationEntry[] childRows(@NotNull final AllocationEntry allocationEntry) {
      if (allocationEntry == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      final AllocationSession allocationSession = this;
      final Object data = allocationEntry.data;
      // Expanding a thread starts at its root frame 0, and expanding a frame keeps the row's
      // owner. Unattributed-object rows and query rows are leaves, and any other data type throws.
      if (data instanceof ThreadRecord) {
         final AllocationEntry[] children = allocationSession.buildRows((ThreadRecord)data, new CallFrame(0));
         if (children != null) {
            return children;
         }
      }
      else if (data instanceof CallFrame) {
         final AllocationEntry[] children = allocationSession.buildRows(allocationEntry.owner, (CallFrame)data);
         if (children != null) {
            return children;
         }
      }
      else {
         if (!(data instanceof ObjectMarker) && !(data instanceof QueryKey)) {
            throw new UnsupportedOsException(data);
         }
         final AllocationEntry[] empty = AllocationEntry.EMPTY;
         if (empty != null) {
            return empty;
         }
      }
      throw new IllegalStateException("Method must not return null");
   }

   /**
    * The order is fixed: total time, then the average column only in tracing mode when requested,
    * then own time when requested, then the count column if the source offers one. Example: a
    * tracing snapshot with counts and both flags set gives [time, average, own, count]; in
    * sampling mode the average is left out.
    */
   public static @NotNull Metric[] createColumns(@NotNull final SnapshotContext snapshotContext, final boolean addAverage, final boolean addOwn) {
      if (snapshotContext == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      final ArrayList list = new ArrayList();
      final TimeColumn timeColumn = new TimeColumn(snapshotContext);
      list.add(timeColumn);
      final boolean tracing = snapshotContext.getState().getCpuProfilingMode() == CpuProfilingMode.CPU_MODE_TRACING;
      final CountColumn countColumn = CountColumn.fromDataSource(snapshotContext);
      // The average needs a count column, so a missing one is reported through
      // Checks.assertionFailed before NoScaleMarker is built.
      if (addAverage && tracing) {
         if (countColumn == null) {
            Checks.assertionFailed();
         }
         list.add(new NoScaleMarker(timeColumn, countColumn));
      }
      if (addOwn) {
         list.add(timeColumn.createOwnColumn());
      }
      if (countColumn != null) {
         list.add(countColumn);
      }
      final Metric[] array = (Metric[])list.toArray(Metric.EMPTY);
      if (array == null) {
         throw new IllegalStateException("Method must not return null");
      }
      return array;
   }

   @Override
   public @NotNull Object getKey(@NotNull final Object o) {
      if (o == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // The cast means any non-AllocationEntry argument throws ClassCastException.
      final Object key = this.keyOf((AllocationEntry)o);
      if (key == null) {
         throw new IllegalStateException("Method must not return null");
      }
      return key;
   }

   @Override
   public void addKeys(@NotNull final HashSet set, @NotNull final Object o) {
      if (set == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (o == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      this.collectKeys(set, (AllocationEntry)o);
   }

   @Override
   protected @NotNull AllocationEntry[] getDefaultChildren(@NotNull final AllocationEntry o) {
      if (o == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      final AllocationEntry[] childRows = this.childRows((AllocationEntry)o);
      if (childRows == null) {
         throw new IllegalStateException("Method must not return null");
      }
      return childRows;
   }

   @Override
   protected @NotNull AllocationEntry[] getRootElements() {
      final AllocationEntry[] rows = this.getRows();
      if (rows == null) {
         throw new IllegalStateException("Method must not return null");
      }
      return rows;
   }

   /**
    * Renders one metric column; columnIndex selects both the metric in columns and the value in
    * each row's values array.
    */
   private final class ColumnNode extends RowAdapter {
      private final int columnIndex;

      public ColumnNode(final int columnIndex, @NotNull final Metric metric, @NotNull final TraceMode traceMode) {
         super(metric, traceMode);
         if (metric == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
         }
         if (traceMode == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
         }
         this.columnIndex = columnIndex;
      }

      @Override
      protected void handleItem(@NotNull final AllocationEntry allocationEntry) {
         if (allocationEntry == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
         }
         final Metric metric = AllocationSession.this.columns[this.columnIndex];
         final Metric.AggregationType kind = metric.getKind();
         // Invocation counts, averages other than AvgGcedSizeColumn, and own weights are left
         // blank on thread rows and on the root frame.
         if ((kind == Metric.AggregationType.CPU_INVOCATION_COUNT || (kind == Metric.AggregationType.AVERAGE && !(metric instanceof AvgGcedSizeColumn)) || kind == Metric.AggregationType.OWN_WEIGHT) && (allocationEntry.data instanceof ThreadRecord || (allocationEntry.data instanceof CallFrame && ((CallFrame)allocationEntry.data).isRoot()))) {
            return;
         }
         // Own weight is also left blank on the unattributed-object row.
         if (allocationEntry.data instanceof ObjectMarker && kind == Metric.AggregationType.OWN_WEIGHT) {
            return;
         }
         // The stored value is passed with the metric's ratio, then a prefix for the current state
         // is appended.
         this.setValue(allocationEntry.values[this.columnIndex], metric.getRatio());
         this.appendPrefixed(allocationEntry, AllocationSession.this.snapshot.getState(), metric);
         // Below this point only summable metrics without keepAll get a total. The unattributed
         // row and sample counts on query rows have their total cleared instead.
         if (AllocationSession.this.keepAll || !metric.isSummable()) {
            return;
         }
         if (allocationEntry.data instanceof ObjectMarker) {
            this.clearTotal();
            return;
         }
         if (metric instanceof CpuEstimationPanel.SampleCountSeries && allocationEntry.data instanceof QueryKey) {
            this.clearTotal();
            return;
         }
         if (AllocationSession.hideThreadBar && !AllocationSession.this.aggregated && AllocationSession.this.profilingMode == MeasureKind.CPU && allocationEntry.data instanceof ThreadRecord) {
            this.setBarVisible(false);
         }
         long sampleValue;
         // In per-thread CPU mode the total is the owning thread's value at frame 0, so
         // requireNonNull throws for a row without an owner. Otherwise it is the whole-snapshot
         // value at frame 0. The result is divided by the ratio with integer division, so 9500
         // with ratio 1000 gives 9.
         if (!AllocationSession.this.aggregated && AllocationSession.this.profilingMode == MeasureKind.CPU) {
            sampleValue = metric.getValueFor(Objects.requireNonNull(allocationEntry.owner), 0);
         }
         else {
            sampleValue = metric.getSampleValue(0);
         }
         if (metric.isSummable()) {
            this.setTotal(sampleValue / metric.getRatio());
         }
      }
   }
}
