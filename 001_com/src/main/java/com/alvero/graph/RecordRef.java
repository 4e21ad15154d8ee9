/*
 * Points at one row of an event table by its table, row index and id key. Each constructor fills
 * in whatever the caller lacks from the event table model. Equality, hashing and line lookup use
 * the key alone.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

public class RecordRef {
    public final int key;

    @NotNull
    public final EventTable table;
    public final int index;

    /**
     * Both index and key are 0 here, so this ref equals any other ref whose key is 0.
     */
    public RecordRef(@NotNull EventTable table) {
        this.table = table;
        index = 0;
        key = 0;
    }

    public RecordRef(@NotNull EventTable table, int index) {
        this.table = table;
        this.index = index;
        this.key = table.model.getId(index);
    }

    public RecordRef(@NotNull Database database, int id) {
        EventTableModel model = database.getState().getEventTableModel();
        int index = model.rowIndex.get(id);
        this.table = model.getTableForRow(index);
        this.index = index;
        this.key = id;
    }

    public static @NotNull RecordRef of(@NotNull EventTable table) {
        return new RecordRef(table);
    }

    public final long getStartOffset() {
        return table.getStartOffset(index);
    }

    public final long getEndOffset() {
        return table.getEndOffset(index);
    }

    /**
     * Refs with the same key are equal even when their table or index differ.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordRef)) return false;
        RecordRef recordRef = (RecordRef) o;
        return key == recordRef.key;
    }

    @Override
    public final int hashCode() {
        return key;
    }

    public int getLine() {
        // The line is looked up by key, not by index, in the table model's rowPosition.
        return table.model.rowPosition.get(key);
    }
}
