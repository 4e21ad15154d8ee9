/*
 * A long column whose values are not stored in the column but read from the owning NodeKind, plus
 * the rule for folding one value into an aggregate.
 */
package com.alvero.graph;

import com.alvero.util2.UnsupportedOsException;

public class DerivedNode2 extends LongColumn {
    public static final DerivedNode2 [] EMPTY = new DerivedNode2[0];

    private final NodeKind owner;
    public final AggregateType aggregateType;

    public DerivedNode2(EventTable event, NodeKind owner, String name, AggregateType aggregateType) {
        // An index of -1 means the column's position is unresolved; getValue looks it up through
        // the owner on first read and caches it.
        super(event, -1, name);
        this.owner = owner;
        this.aggregateType = aggregateType;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public long getValue(int id) {
        if (super.myIndex == -1) super.myIndex = owner.indexOfColumn(event, name);
        return owner.valueAt(id, myIndex);
    }

    public static long combine(AggregateType agg, long current, long value) {
        switch (agg) {
            case SUM: return current + value;
            case CNT: return current + value;
            // A current value of 0 counts as unset, so the first value is taken: 0 then 5 gives 5,
            // while 3 then 5 gives 3.
            case MIN: return current == 0 ? value : Math.min(current, value);
            case MAX: return Math.max(current, value);
            default: throw new UnsupportedOsException(agg);
        }
    }
}
