/*
 * Builds a two-level tree of exception counts on top of ObservedTree, grouping either by exception
 * class and then by thread, or by thread and then by exception class. computeRows makes the
 * ExceptionRow values on demand from the ExceptionCollection held in the Database state, filtered
 * by the parent row's thread and class. The settings panel's grouping flag picks which dimension
 * forms the roots, and the other dimension forms their children, so every leaf carries both a
 * thread and a class. Subclasses decide through isTopLevel whether the tree stops at the roots.
 * Columns show the row name and one sortable count per metric.
 */
package com.alvero.ak.exceptions;

import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.FormattedValue;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ObservedTree;
import com.alvero.alloc.ClassName;
import com.alvero.graph.Database;
import com.alvero.graph.ThreadRecord;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnorderedPair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The generic ObservedTree callbacks take Object values; the overrides below cast them to
 * ExceptionRow and forward to the typed helpers, so each value passed in must be an ExceptionRow.
 */
abstract class AbstractExceptionModel extends ObservedTree {
    @NotNull private final Database profileContext;
    @NotNull private final ExceptionsPanel settings;

    public AbstractExceptionModel(
            @NotNull Database profileContext,
            @NotNull ExceptionsPanel settings,
            @NotNull ExceptionCountMetric[] metrics,
            @NotNull ColumnHtmlRenderer<ExceptionRow> nameRenderer) {
        super(ExceptionRow.EMPTY);
        if (profileContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (metrics == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (nameRenderer == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        Checks.checkArray(metrics);
        this.profileContext = profileContext;
        this.settings = settings;
        // The Name column sorts by display name without regard to letter case.
        register(new Column<ExceptionRow>(
                "Name",
                (o1, o2) -> o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName()),
                nameRenderer));
        for (ExceptionCountMetric metric : metrics) {
            // Each metric adds a column sorted by the row's count. The ratio renderer is told
            // whether more than one metric is shown, because it sets a bar base only when there is
            // a single metric.
            register(new Column<>(metric,
                    new ValueComparator(metric),
                    new RatioColumn(metric, metrics.length != 1)));
        }
        bindObserver(getObservers().getColumn(1));
    }

    /**
     * When true, roots have no children and every row is selectable.
     */
    protected abstract boolean isTopLevel();

    @NotNull
    protected ExceptionRow[] getRoots() {
        ExceptionRow[] ___result = computeRows(null);
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    @NotNull
    protected ExceptionRow[] getChildRows(@NotNull ExceptionRow row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ExceptionRow[] ___result = computeRows(row);
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    /**
     * A null row asks for the roots. A top-level model gets no children for any row, and neither
     * does a leaf holding both a thread and a class. Otherwise the records matching the row's
     * thread and class are reduced to their distinct classes or distinct threads. groupByClass
     * compares the setting with whether this is the root level. With class grouping on, the roots
     * (both fields null) give true, so the roots are class rows with no thread; a class row's
     * children give false, so they are thread rows that keep the parent's class. With the setting
     * off the order flips: thread roots come first, then class rows that carry the parent's
     * thread.
     */
    @NotNull
    private ExceptionRow[] computeRows(@Nullable ExceptionRow row) {
        {
            if (isTopLevel() && row != null) {
                ExceptionRow[] __result = ExceptionRow.EMPTY;
                if (__result != null) {
                    return __result;
                }
            }
        }
        ThreadRecord thread = row != null ? row.thread : null;
        ClassName classInfo = row != null ? row.classInfo : null;
        {
            if ((thread != null && classInfo != null)) {
                ExceptionRow[] __result = ExceptionRow.EMPTY;
                if (__result != null) {
                    return __result;
                }
            }
        }
        {
            // A null thread or class turns off filtering on that dimension, so at the root this is
            // every record.
            ArrayList<ExceptionRecord> records = profileContext.getState().getSymbols().getRecordsFor(thread, classInfo);
            boolean groupByClass = settings.isGroupedByClass() == (thread == null && classInfo == null);

            ArrayList<ExceptionRow> arr = new ArrayList<>();
            if (groupByClass) {
                for (ClassName info : ExceptionCollection.collectClassInfos(records)) {
                    arr.add(new ExceptionRow(info, thread, true));
                }
            } else {
                Iterator<ThreadRecord> it = ExceptionCollection.collectThreads(records).iterator();
                while(it.hasNext()) {
                    ThreadRecord t = it.next();
                    arr.add(new ExceptionRow(classInfo, t, false));
                }
            }

            // Row order is the HashSet's iteration order, which is unspecified.
            ExceptionRow[] ___result = arr.toArray(ExceptionRow.EMPTY);
            if (___result == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return ___result;
        }
    }

    /**
     * For a row with thread T and class C, adds a pair (T, null) and a pair (C, null), one per
     * dimension. For a root row one of these pairs holds two nulls.
     */
    public final void collectKeys(@NotNull HashSet<Object> keys, @NotNull ExceptionRow row) {
        if (keys == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (row == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        keys.add(new UnorderedPair(row.thread, null));
        keys.add(new UnorderedPair(row.classInfo, null));
    }

    /**
     * Pairs the row's thread with its class; at the root level one of them is null.
     */
    @NotNull
    public final Object getKey(@NotNull ExceptionRow row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return new UnorderedPair(row.thread, row.classInfo);
    }

    /**
     * In a top-level model every row qualifies; otherwise only leaf rows do, which carry both a
     * class and a thread.
     */
    protected final boolean isSelectable(@NotNull ExceptionRow row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (isTopLevel()) {
            return true;
        }
        return row.classInfo != null && row.thread != null;
    }

    /**
     * This and the overrides below adapt ObservedTree's untyped calls by casting the value to
     * ExceptionRow, so a value of another type fails with ClassCastException.
     */
    @NotNull
    @Override
    public Object toKey(@NotNull Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object ___result = getKey((ExceptionRow)value);
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    @Override
    public void addKeys(@NotNull HashSet keys, @NotNull Object value) {
        if (keys == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        collectKeys((HashSet<Object>)keys, (ExceptionRow)value);
    }

    /**
     * Follows the same rule as isSelectable, so in a nested model it is true exactly for rows that
     * carry both a class and a thread.
     */
    @Override
    protected boolean isExpandable(@NotNull Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return isSelectable((ExceptionRow)value);
    }

    @Override
    @NotNull
    protected Object[] getChildren(@NotNull Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object[] ___result = getChildRows((ExceptionRow)value);
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    @Override
    @NotNull
    protected Object[] getRootRows() {
        Object[] ___result = getRoots();
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    /**
     * Orders rows by their count for one metric at index 0, using MathUtils.compare. Index 0 holds
     * the filter's overall count when the metric maps index 0 to itself.
     */
    private static final class ValueComparator implements Comparator {
        private final ExceptionCountMetric metric;
        public ValueComparator(ExceptionCountMetric metric) {
            this.metric = metric;
        }
        public int compareRows(ExceptionRow o1, ExceptionRow o2) {
            return MathUtils.compare(o1.getMetricValue(metric), o2.getMetricValue(metric));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareRows((ExceptionRow) o1, (ExceptionRow)o2);
        }
    }

    /**
     * Renders a row's count for one metric, scaled by the metric's ratio.
     */
    private static final class RatioColumn extends FormattedValue {
        private final ExceptionCountMetric metric;
        private final boolean multipleMetrics;
        public RatioColumn(ExceptionCountMetric metric, boolean multipleMetrics) {
            super(metric.getFormat());
            this.metric = metric;
            this.multipleMetrics = multipleMetrics;
        }
        protected void fillValue(@NotNull ExceptionRow row) {
            if (row == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Both divisions are long division, so any remainder is dropped: with a getRatio() of
            // 10, a count of 25 shows as 2.
            long total = metric.getRatio();
            setValue(row.getMetricValue(metric) / total);
            // The bar base is set only when there is a single metric column, from the
            // collection-wide total divided by the same ratio.
            if (!multipleMetrics) {
                setBarBase(metric.getTotal() / total);
            }
        }

        @Override
        protected void update(@NotNull Object value) {
            if (value == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            fillValue((ExceptionRow) value);
        }
    }
}
