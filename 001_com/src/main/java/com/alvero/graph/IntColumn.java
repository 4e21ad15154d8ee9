/*
 * Column whose values are ints read from the table's model; it reports type code 0 and widens
 * values to long for getValue.
 */
package com.alvero.graph;

public class IntColumn extends EventColumn {
    IntColumn(EventTable table, int index, String id) {
        super(table, index, id);
    }

    @Override
    public final int getColumnType() {
        return 0;
    }

    @Override
    public final boolean isNumeric() {
        return true;
    }

    public final int getIntValue(int row) {
        return event.model.getIntValue(event, row, myIndex);
    }

    @Override
    public final long getValue(int row) {
        return getIntValue(row);
    }
}
