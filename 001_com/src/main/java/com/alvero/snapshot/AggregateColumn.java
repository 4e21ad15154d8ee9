/*
 * A column whose values are not stored but read from an AggregateTable. On its first read it finds
 * its own position by name in the table's column list for its owner and caches that index. combine
 * merges a new value into an accumulated one according to the aggregation kind.
 */
package com.alvero.snapshot;


import com.alvero.support.UnexpectedValueException;

public class AggregateColumn extends DerivedMetric {
    public final static AggregateColumn[] EMPTY = new AggregateColumn[0];

    private final AggregateTable table;
    public final AggregationKind aggregation;

    public AggregateColumn(EventTable owner, AggregateTable table, String name, AggregationKind aggregation) {
        super(owner, -1, name);
        this.table = table;
        this.aggregation = aggregation;
    }

    @Override
    public boolean isIndexed() {
        return true;
    }

    @Override
    public long getValueAt(int row) {
        // -1 means the position is not yet resolved. The constructor starts at -1, and
        // AggregateTable resets a reused column to -1 because its position can change on rebuild.
        if (columnIndex == -1) {
            columnIndex = table.indexOfColumn(owner, name);
        }
        return table.getValue(row, columnIndex);
    }

    public static long combine(AggregationKind kind, long a, long b) {
        switch(kind) {
            case CNT: return a + b;
            case SUM: return a + b;
            // An accumulated slot starts at 0 and 0 is taken as empty. So combine(MIN, 0, 5) gives
            // 5, while combine(MIN, 3, 5) gives 3.
            case MIN: return a == 0 ? b : Math.min(a, b);
            case MAX: return Math.max(a,  b);
            default: throw new UnexpectedValueException(kind);
        }
    }
}
