/*
 * Points at one row of an event table, keeping the table, the row's key, and an index that is used
 * to read the row's start and end times from that table. Equality and hashing look only at key, so
 * refs from different tables with the same key compare equal.
 */
package com.alvero.snapshot;


import com.alvero.annotations.NotNull;

public class RecordRef {

    @NotNull
    public final EventTable table;
    public final int key;
    public final int index;

    public RecordRef(@NotNull final EventTable table) {
        this.table = table;
        this.index = 0;
        this.key = 0;
    }

    public RecordRef(@NotNull final EventTable table, final int key) {
        this.table = table;
        // Here the argument is kept as the index, and the stored key is derived from it through
        // the owner's getRowTableId.
        this.index = key;
        this.key = this.table.owner.getRowTableId(index);
    }

    public RecordRef(@NotNull Database database, final int key) {
        EventTableManager eventTables = database.getState().getEvents();
        // The key maps through rowToTableId to an index, which both picks the table via
        // requireTable and is kept for the time lookups.
        int index = eventTables.rowToTableId.get(key);
        this.table = eventTables.requireTable(index);
        this.index = index;
        this.key = key;
    }

    public RecordRef(@NotNull ProfilingSession session, final int key) {
        EventTableManager eventTables = session.getEvents();
        int index = eventTables.rowToTableId.get(key);
        this.table = eventTables.requireTable(index);
        this.index = index;
        this.key = key;
    }

    @NotNull
    public static RecordRef of(@NotNull EventTable table) {
        return new RecordRef(table);
    }

    public final long getFirstOffset() {
        return table.getStartTime(index);
    }

    public final long getLastOffset() {
        return table.getEndTime(index);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecordRef)) {
            return false;
        }
        RecordRef ref = (RecordRef) o;
        return this.key == ref.key;
    }

    @Override
    public final int hashCode() {
        return key;
    }

    public int getRowIndex() {
        // Looks the key up in the owner's tableRowIndex, not the stored index field.
        return  table.owner.tableRowIndex.get(key);
    }
}
