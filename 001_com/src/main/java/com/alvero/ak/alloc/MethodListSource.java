package com.alvero.ak.alloc;

import com.alvero.ui.RowAdapter;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.TraceMode;
import com.alvero.ak.overview.CalleesView.ForwardingMeasure;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.Filter;
import com.alvero.ak.table.ObservedTree;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ExclusiveWeight;
import com.alvero.graph.FilteredRowCache;
import com.alvero.graph.FrameTable;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Metric;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RatioMetric;
import com.alvero.graph.SnapshotData;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.lib.collect.KeyedMultiMap;
import com.alvero.lib.collect.KeyedIterator;
import com.alvero.lib.collect.KeyedVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table model listing methods together with their values for the given metrics.
 */
class MethodListSource extends ObservedTree {
    @NotNull
    protected final Database profile;
    /**
     * This holds the profiling kind passed to the constructor, not the row Filter given to the
     * superclass.
     */
    @NotNull
    protected final MeasureKind filter;
    @NotNull
    protected final Metric[] columns;
    @Nullable
    private final AllocationContext scope;
    /**
     * When this is non-null, only frames marked in it are counted, and collectPath narrows its
     * marker to it.
     */
    @Nullable
    private final PooledBitMarker selection;
    /**
     * When this is true, ColumnCell shows no totals at all.
     */
    private final boolean skipTotals;

    /**
     * Column 0 is the method column, so metric i is registered as column i + 1. Every element of
     * columns must be non-null.
     */
    public MethodListSource(@NotNull AppComponent2 aac, @NotNull Database database, @NotNull MeasureKind profilingKind, @NotNull Metric[] columns,
                      @Nullable AllocationContext _scope, @Nullable PooledBitMarker _selection, boolean _skipTotals,
                      Filter<Row> filter) {
        // Here filter is the Filter parameter, which shadows the field of the same name.
        super(Row.EMPTY, filter);
        selection = _selection;
        skipTotals = _skipTotals;

        // The elements are checked before any metric is registered as a column.
        Checks.checkElements(columns);

        profile = database;
        this.filter = profilingKind;
        this.columns = columns;
        scope = _scope;

        TraceMode traceMode = TraceMode.fromProfilingKind(profilingKind);

        Column column = new Column("Method",
                new MethodComparator(database),
                new MethodCallRenderer(aac, database, MethodCallRenderer.Mode.METHOD_LIST, traceMode));
        register(column);

        // Registration order fixes column positions; ColumnCell and ColumnComparator take the
        // index into the columns array, not the table column index.
        for (int i = 0; i < columns.length; i++) {
            Metric measure = columns[i];
            register(new Column(measure, new ColumnComparator(i), new ColumnCell(i, measure, traceMode)));
        }

        // Table column 1 is the first metric column, because the method column is 0.
        bindObserver(getObservers().getColumn(1));
    }

    @Override
    @NotNull
    public Object valueOf(@NotNull Object o) {
        // nodeValue already throws when it finds no value, so this check never fires on its own.
        Object t = nodeValue((Row) o);
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }

    @Override
    @NotNull
    protected Object[] getDefaultChildren(@NotNull Object o) {
        Row[] items = childrenOf((Row) o);
        if (items == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return items;
    }

    @Override
    @NotNull
    protected Object[] getRootElements() {
        // The rows are rebuilt from the snapshot on every call.
        AllocationEntry[] rows = buildRows();
        if (rows == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return rows;
    }

    /**
     * Builds one flat row per method. Ratio values are written into each point's weights array
     * before wrapping, and AllocationEntry shares that array, so the rows show the filled ratios.
     */
    @NotNull
    protected AllocationEntry[] buildRows() {
        PlainRow[] points = loadSourcePoints();

        // Fill in the values of the ratio column, if there is one.

        int ratioFrame = -1;
        // These stay 0 when there is no ratio column, and then they are never read.
        int numerator = 0;
        int denominator = 0;
        int factor = 0;

        // At most one RatioMetric column is allowed; a second one fails. Its numerator and
        // denominator must also be columns of this table.
        for (int i = 0; i < columns.length; i++) {
            Metric measure = columns[i];
            if (measure instanceof RatioMetric) {
                if (ratioFrame != -1) {
                    Checks.fail();
                }
                RatioMetric metric1 = (RatioMetric) measure;
                factor = metric1.getFactor();
                numerator = columnIndex(metric1.numerator);
                denominator = columnIndex(metric1.denominator);
                ratioFrame = i;
            }
        }

        if (ratioFrame != -1) {
            if (numerator < 0) {
                Checks.fail();
            }
            if (denominator < 0) {
                Checks.fail();
            }

            // The ratio slot is overwritten in place. For example, numerator 30, factor 100 and
            // denominator 60 pass 3000 and 60 to safeDivide.
            for (PlainRow point : points) {
                // The numerator and denominator must already hold their final values, because only
                // the ratio slot is written here.
                point.weights[ratioFrame] = RatioMetric.safeDivide(
                        point.weights[numerator] * (long) factor, point.weights[denominator]);
            }
        }

        ArrayList<AllocationEntry> list = new ArrayList<>();
        for (PlainRow point : points) {
            list.add(new AllocationEntry(point));
        }

        // With no rows, the shared EMPTY2 array itself is returned.
        AllocationEntry[] t = list.toArray(AllocationEntry.EMPTY2);
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }

    /**
     * Wrapped columns are unwrapped before comparing, so a ratio can refer to a metric shown
     * through a ForwardingMeasure. A metric that is not among the columns throws instead of
     * returning -1.
     */
    private int columnIndex(@NotNull Metric measure) {
        for (int i = 0; i < columns.length; i++) {
            Metric m = columns[i];
            if (m instanceof ForwardingMeasure) {
                m = ((ForwardingMeasure) m).measure;
            }

            if (measure.equals(m))
                return i;
        }

        throw new UnsupportedOsException(measure);
    }

    /**
     * Always returns the empty array, so the tree stays one level deep.
     */
    @NotNull
    protected final Row[] childrenOf(@NotNull Row row) {
        Row[] t = Row.EMPTY;
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }

    /**
     * Highlighting is always off here.
     */
    protected PlainRow[] loadSourcePoints() {
        return computePoints(profile, columns, scope, false, filter);
    }

    private final class ColumnCell extends RowAdapter {
        private final int columnIndex;

        public ColumnCell(int columnIndex, @NotNull Metric measure, @NotNull TraceMode traceMode) {
            super(measure, traceMode);
            // The index must lie within the columns array.
            if (columnIndex < 0) {
                Checks.fail();
            }
            if (columnIndex >= columns.length) {
                Checks.fail();
            }
            this.columnIndex = columnIndex;
        }

        @Override
        protected void handleItem(@NotNull AllocationEntry WRD) {
            // values follow the order of the columns array, because loadSourcePoints passes
            // columns as the measures.
            long v = WRD.values[columnIndex];
            Metric measure = columns[columnIndex];

            showValue(v, measure.getRatio());
            appendPrefixed(WRD, profile.getContext(), measure);

            // A total is shown only when totals are enabled, the metric is neither an invocation
            // count nor an average, and it is summable.
            if (!skipTotals) {
                if (measure.getAggregationType() != Metric.AggregationType.CPU_INVOCATION_COUNT &&
                        measure.getAggregationType() != Metric.AggregationType.AVERAGE) {
                    long total = measure.getTotal();
                    // A total of -1 means none is stored, so the value of frame 0 is used instead.
                    if (total == -1) {
                        total = measure.getSampleValue(0);
                    }
                    if (measure.isSummable()) {
                        // The total is divided by the ratio as a long, so any remainder is
                        // dropped.
                        showTotal(total / measure.getRatio());
                    }
                }
            }
        }
    }

    /**
     * Adds the methods on the path from the root to the given row to {@code points}, root first,
     * and returns a marker built for the row's own method.
     */
    final PooledBitMarker collectPath(@NotNull AllocationEntry WRD, @NotNull ArrayList<Method> points) {
        SnapshotData snapshot;
        PooledBitMarker scope;
        Method target = null;
        Row node = WRD;
        // target ends as the method of the last node visited, which is the topmost ancestor; for a
        // row without a parent that is its own method.
        while (node != null) {
            AllocationEntry v = (AllocationEntry) node;
            // Every node on the path must be an AllocationEntry holding a PlainRow, or the cast
            // throws.
            PlainRow point = (PlainRow) v.data;
            points.add(point.point);
            target = point.point;
            node = (Row) parentOf(node);
        }
        // This reverses the whole list, including anything already in it, so callers should pass
        // an empty list.
        Collections.reverse(points);

        snapshot = profile.getContext().getSnapshot();
        // The marker is returned open; closing it is the caller's job.
        scope = snapshot.createMarker();
        // target is never null here, because the loop runs at least once for the given row.
        HeapUtils.markObjectsOfClass(snapshot, target, scope);

        if (selection != null) {
            scope.intersect(selection);
        }

        return scope;
    }

    /**
     * Collects into {@code topPoints} the methods whose value exceeds a fiftieth of the peak,
     * and into {@code topFrames} the methods on the parent chains of the frames outside the cached marker.
     */
    private static void markHighlights(@NotNull Metric spec, @NotNull Database db,
                                       @NotNull HashSet<Method> topPoints,
                                       @NotNull HashSet<Method> topFrames) {
        ProfilingContext ctx = db.getContext();
        PooledBitMarker pooledMarker = ctx.getFilteredRowCache().getMarker();
        FrameTable index = ctx.getFrameTable();

        // The measure reads exclusive values of the first metric for each frame.
        ExclusiveWeight measure = new ExclusiveWeight(db, spec, "", "");

        KeyedMultiMap<Method> histogram = new KeyedMultiMap<>();
        long peak = 0;

        // Frame 0 is never counted, and frames in the cached marker are skipped.
        for (int fid = ctx.getFrameCount() - 1; fid > 0; fid--) {
            if (pooledMarker.isMarked(fid))
                continue;

            long value = measure.getSampleValue(fid);
            histogram.add(ctx.getFrameMethod(fid), value);
            // peak is the largest single frame value, while histogram totals are summed per
            // method.
            peak = Math.max(value, peak);
        }

        // Integer division: a peak of 1000 gives a threshold of 20, and a method's total must
        // exceed 20. Any peak below 50 gives 0, so every positive total qualifies.
        final long threshold = peak / 50L;
        histogram.forEach(new KeyedVisitor<Method>() {
            public boolean visit(Method key, long total) {
                if (total > threshold) {
                    topPoints.add(key);
                }
                return true;
            }
        });

        PooledBitMarker startRoots = ctx.createMarker();
        try {
            // startRoots holds exactly the frames not in the cached marker. Both markers are
            // closed in finally blocks even if the walk throws.
            startRoots.addAll(pooledMarker);
            startRoots.invert();

            PooledBitMarker highlightScope = ctx.createMarker();
            try {
                BitMarkerIterator iterator = startRoots.iterator();
                while (iterator.advance()) {
                    int cursor = iterator.current();
                    if (highlightScope.isMarked(cursor))
                        continue;

                    Method m = ctx.getMethod(cursor);
                    // Constructors and own-pseudo methods start no parent walk.
                    if (m.constructor || m.ownPseudo) {
                        continue;
                    }

                    // Only parents are added, not the starting frame. The walk stops at frame 0 or
                    // at a frame already marked, so shared ancestors are walked once.
                    int fid = index.getParent(cursor);
                    while (fid != 0 && !highlightScope.isMarked(fid)) {
                        highlightScope.mark(fid);
                        topFrames.add(ctx.getMethod(fid));
                        fid = index.getParent(fid);
                    }
                }
            } finally {
                highlightScope.close();
            }

        } finally {
            startRoots.close();
        }
    }

    /**
     * Sums each measure's frame values per method over the frames yielded for the profiling kind
     * and scope, and returns one row per method. With highlightAllocations set, frames are first
     * filtered by markHighlights. Measures must be non-empty.
     */
    @NotNull
    protected PlainRow[] computePoints(@NotNull Database db, @NotNull Metric[] measures,
                                       @Nullable AllocationContext scope,
                                       boolean highlightAllocations, @NotNull MeasureKind profilingKind) {
        Checks.checkElements(measures);
        ProfilingContext profilingContext = db.getContext();
        SnapshotData heapData = profilingContext.getSnapshot();

        FrameTable fa = heapData.getFrameTable();
        FilteredRowCache filteredRowCache = profilingContext.getFilteredRowCache();

        // There is one collector per measure; measures must be non-empty because element 0 is used
        // below.
        KeyedMultiMap<Method>[] collectors = new KeyedMultiMap[measures.length];
        for (int i = 0; i < collectors.length; i++) {
            collectors[i] = new KeyedMultiMap<>();
        }

        HashSet<Method> topPoints = new HashSet<>();
        HashSet<Method> topFrames = new HashSet<>();

        if (highlightAllocations) {
            // Highlighting is decided by the first measure alone.
            markHighlights(measures[0], db, topPoints, topFrames);
        }

        PooledBitMarker cachedAllocations = filteredRowCache.getMarker();
        // The scope narrows the frames the iterator yields.
        BitMarkerIterator iterator = profilingContext.iterateFrames(profilingKind, scope);
        while (iterator.advance()) {
            int fid = iterator.current();
            // The selection field filters frames, independent of the scope argument.
            if (selection != null && !selection.isMarked(fid)) {
                continue;
            }

            Method m = fa.getMethod(fid);

            if (highlightAllocations) {
                boolean isAlloc = cachedAllocations.isMarked(fid);
                // A cached frame is dropped if its method is on a highlighted parent chain; any
                // other frame is kept only if its method passed the threshold.
                if (isAlloc ? topFrames.contains(m) : !topPoints.contains(m))
                    continue;
            }

            // Hidden methods get no values for any measure.
            if (m.isHidden())
                continue;

            boolean isSynthetic = heapData.isSynthetic(fid);
            for (int i = 0; i < measures.length; i++) {
                Metric measure = measures[i];

                // Synthetic frames add only to own-weight and invocation-count measures.
                if (isSynthetic) {
                    if (!(measure.getAggregationType() == Metric.AggregationType.OWN_WEIGHT ||
                            measure.getAggregationType() == Metric.AggregationType.CPU_INVOCATION_COUNT)) {
                        continue;
                    }
                }

                long value = measure.getSampleValue(fid);
                collectors[i].add(m, value);
            }
        }

        // Rows come from the keys of the first collector only. A method whose frames were all
        // skipped for measure 0 gets no row, even if other measures collected values for it.
        PlainRow[] result = new PlainRow[collectors[0].size()];
        // j ends at result.length, because each key of the first collector is visited once.
        int j = 0;

        for (KeyedIterator it0 = collectors[0].iterator(); it0.hasNext(); ) {
            it0.advance();
            Method method = (Method) it0.key();

            long[] values = new long[measures.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = collectors[i].get(method);
            }
            // Rows get line 0, no origin and depth -1.
            result[j++] = new PlainRow(method, 0, values, null, -1);
        }

        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public Object nodeValue(@NotNull Row row) {
        Object t;
        // Only an AllocationEntry wrapping a PlainRow yields a method; any other row, including an
        // AllocationEntry holding other data, goes to the superclass.
        if (row instanceof AllocationEntry && (t = ((AllocationEntry) row).data) instanceof PlainRow) {
            Method point = ((PlainRow) t).point;
            // A PlainRow without a method falls through to the exception below.
            if (point != null)
                return point;
        } else {
            // This calls super.valueOf, because valueOf in this class would call back into this
            // method.
            Object t1 = super.valueOf(row);
            if (t1 != null) {
                return t1;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }
}
