/*
 * Column of long values read from the table's model, reporting type code 1. getValue stays
 * overridable, which LifeTimeColumn uses to compute values instead.
 */
package com.alvero.graph;

public class LongColumn extends EventColumn {
    LongColumn(EventTable table, int index, String id) {
        super(table, index, id);
    }

    @Override
    public final int getColumnType() {
        return 1;
    }

    @Override
    public final boolean isText() {
        return true;
    }

    @Override
    public long getValue(int row) {
        return this.event.model.getLongValue(this.event, row, this.myIndex);
    }
}
