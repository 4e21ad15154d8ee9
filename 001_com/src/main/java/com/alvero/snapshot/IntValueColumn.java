/*
 * Reads an int column of an event table by asking the table's owner for the value at a row and
 * column index, and reports itself as kind 0 and as a thread column.
 */
package com.alvero.snapshot;


public class IntValueColumn extends EventColumn {
    IntValueColumn(EventTable owner, int columnIndex, String name) {
        super(owner, columnIndex, name);
    }

    @Override
    public final boolean isThreadColumn() {
        return true;
    }

    @Override
    public final int getKind() {
        return 0;
    }

    @Override
    public final long getValueAt(int rowIndex) {
        return readValue(rowIndex);
    }

    public final int readValue(int rowIndex) {
        return owner.owner.getRowValue(owner, rowIndex, columnIndex);
    }
}
