/*
 * Supplies an object-count metric for an allocation table. The counts and per-node values come
 * from ObjectCountMetric, while this class sets the display name and description from the table's
 * AllocationSource and builds an extra "own" node for the same table.
 */
package com.alvero.appcontext;

import app.hash.IntObjectMap;
import app.hash.LongArray;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.MetricNode;

public final class AllocationCountMetric extends ObjectCountMetric {
    @NotNull
    private final DatabaseTable table;
    @NotNull
    private final AllocationSource kind;
    /**
     * Stays -1 until a caller assigns it, and getOwnCount returns the field unchanged, so -1 means
     * no own count was set.
     */
    public long ownCount = -1;

    public AllocationCountMetric(@NotNull DatabaseTable table) {
        // Starts with empty per-thread counts and node values. ObjectCountMetric.setData replaces
        // them with real data.
        super(new LongArray(), new IntObjectMap());
        this.table = table;
        this.kind = AllocationSource.of(table);
    }

    @Override
    public boolean isCount() {
        return true;
    }

    @Override
    public long getOwnCount() {
        return this.ownCount;
    }

    @Override
    @NotNull
    public String getName() {
        String description = labelOf(this.kind);
        return description;
    }

    @Override
    @NotNull
    public String getDescription() {
        String result = describeCount(this.kind);
        return result;
    }

    @NotNull
    public MetricNode createOwnNode() {
        return new MetricNode(this.table, this, getName() + " (Own)", "Number of objects for which allocations were recorded directly in the selected method (not in its subcalls!)");
    }

    @NotNull
    public static String labelOf(AllocationSource allocationMetricType) {
        // A switch expression over an enum must cover every constant, so adding a source kind
        // needs a new case here and in describeCount.
        return switch (allocationMetricType) {
            case ALVERO -> {
                yield "Objects";
            }
            case JFR -> {
                yield "Samples";
            }
        };
    }

    @NotNull
    public static String describeCount(AllocationSource allocationMetricType) {
        return switch (allocationMetricType) {
            case ALVERO -> {
                yield "Number of objects for which allocations were recorded";
            }
            case JFR -> {
                yield "Number of object allocation samples";
            }
        };
    }
}
