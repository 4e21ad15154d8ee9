/*
 * Indexes a snapshot's event tables and their timeline rows, so that rows can be mapped to tables,
 * column values and master rows. rebuild parses each stored table description into an EventTable
 * held in tablesById and maps every timeline record key to its record id. It then walks the keys
 * in ascending order, giving each table its rows and linking foreign-key rows to their masters,
 * and finally hands the new table list to the views that getView gave out. findTable and
 * getTableForRow find tables only after rebuild has parsed them.
 */
package com.alvero.graph;

import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.IntSetMap;
import com.alvero.util2.log.Log;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.support.WeakSet;
import com.alvero.probes.ProbeConstants;
import com.alvero.protocol.generated.EventTablesTableProto;

import java.util.Arrays;
import java.util.List;

import app.hash.IntBuffer;
import app.hash.IntIntMap;
import app.hash.IntMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventTableModel {
    @NotNull
    private final SnapshotData session;
    @NotNull
    private final IntMap<EventTable> tablesById;
    @NotNull
    private final IntBuffer topTableIds;
    /**
     * Maps a timeline record key to its record id. It is filled in rebuild and read by
     * ForeignKeyColumn to turn a key value into a row, where 0 counts as no row.
     */
    @NotNull
    public final IntIntMap rowIndex;
    /**
     * Maps a record key to the 1-based position of that record within its table's rowIds, as set
     * in rebuild.
     */
    @NotNull
    public final IntIntMap rowPosition;
    @NotNull
    private final ArrayTable records;
    /**
     * Holds all keys of rowIndex in ascending order. Each rebuild replaces it as a whole; it is
     * empty until then.
     */
    @NotNull
    public int[] sortedRows;
    /**
     * Maps a master row id to the ids of the dependent rows that reference it through a
     * foreign-key column.
     */
    @NotNull
    public final IntSetMap links;
    @Nullable
    private NodeKind defaultView;
    /**
     * Holds the filtered views created by getView; rebuild hands each one the fresh table list.
     */
    @NotNull
    final WeakSet<NodeKind> views;
    @Nullable
    private EventTable messageTable;

    public EventTableModel(@NotNull final SnapshotData session) {
        this.tablesById = new IntMap<EventTable>();
        this.topTableIds = new IntBuffer();
        this.session = session;
        this.records = this.session.getTimelineTable();
        this.sortedRows = new int[0];
        this.rowIndex = new IntIntMap();
        this.rowPosition = new IntIntMap();
        this.links = new IntSetMap();
        this.views = new WeakSet<NodeKind>();
    }

    /**
     * Tables are parsed before the row pass because findTable needs tablesById filled. Of the
     * collections filled here, only links is cleared before refilling.
     */
    void rebuild() {
        for (final int tableId : ((EventTablesTableProto)this.getSession().getEventTableStore().getTableProto()).getFullTopTablesList()) {
            this.topTableIds.add(tableId);
        }
        this.session.getEventTableStore().forEachRecord((id, table) -> this.parseTable(id, table.getEventTableDescription()));
        this.session.getTimelineTable().forEachRecord((recordId, record) -> this.rowIndex.put(record.key, recordId));
        this.sortedRows = this.rowIndex.keys();
        // Sorting the keys makes each table's rowIds come out in ascending key order.
        Arrays.sort(this.sortedRows);
        this.links.clear();
        for (final int row : this.sortedRows) {
            // tableId2 holds the record id stored for this key, and findTable resolves that record
            // to its table.
            final int tableId2 = this.rowIndex.get(row);
            final EventTable table2 = this.findTable(tableId2);
            if (table2 != null) {
                table2.rowIds.add(tableId2);
                table2.unsortedIds.add(row);
                // The position is stored after the add, so the first row of a table gets position
                // 1, the second gets 2, and so on.
                this.rowPosition.put(row, table2.rowIds.size());
                final ForeignKeyColumn fk = table2.getForeignKeyColumn();
                if (fk != null) {
                    // link the referenced master row to this dependent row
                    final int masterRowId = fk.findMasterRow(tableId2);
                    // 0 means the key has no row or the referenced row is not in the master table,
                    // so no link is kept.
                    if (masterRowId == 0) {
                        continue;
                    }
                    this.links.add(masterRowId, tableId2);
                }
            }
        }
        if (this.defaultView != null) {
            this.defaultView.setTables(this.getTables());
        }
        for (final NodeKind kind : this.views) {
            kind.setTables(this.getTables());
        }
    }

    @NotNull
    public SnapshotData getSession() {
        final SnapshotData session = this.session;
        if (session == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return session;
    }

    /**
     * The text is read line by line: the table name, a column count, then a name line and an
     * integer line for each column. For example, the lines Alloc, 2, uptime_ns, 8, size, 4 give
     * table Alloc with columns uptime_ns (8) and size (4). The table is stored under id, replacing
     * any table already there.
     */
    @NotNull
    public EventTable parseTable(final int id, @NotNull final String text) {
        String name;
        EventTable table;
        try {
            final TokenReader tr = new TokenReader(text.split("\n"));
            name = tr.nextToken();
            final int count = tr.nextInt();
            // A zero or negative count is thrown here and caught below, so it surfaces as
            // FileAccessException like any other malformed text.
            if (count <= 0) {
                throw new UnsupportedOsException(count);
            }
            table = new EventTable(this, id, name);
            for (int i = 0; i < count; ++i) {
                table.addColumn(tr.nextToken(), tr.nextInt());
            }
        }
        catch (Exception ex) {
            Log.error("invalid table description:\n" + text + "\noriginal exception", ex);
            throw new FileAccessException("invalid table description - see the log for detail");
        }
        // resolveColumns runs after every column is added. A missing uptime_ns column only logs a
        // warning, and the table is still registered.
        table.resolveColumns();
        if (table.uptimeColumn == null) {
            Log.warn("Event table '" + name + "' is missing mandatory column 'uptime_ns'");
        }
        this.tablesById.put(id, table);
        if (table == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return table;
    }

    @NotNull
    public ArrayTable getRecords() {
        final ArrayTable records = this.records;
        if (records == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return records;
    }

    @NotNull
    public IntBuffer getTopTableIds() {
        final IntBuffer topTableIds = this.topTableIds;
        if (topTableIds == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return topTableIds;
    }

    /**
     * Hands out the lines one at a time. Reading past the last line throws
     * ArrayIndexOutOfBoundsException, which parseTable turns into FileAccessException.
     */
    private static final class TokenReader {
        private final String[] tokens;
        private int myIndex;

        public TokenReader(final String[] tokens) {
            this.tokens = tokens;
        }

        public String nextToken() {
            return this.tokens[this.myIndex++];
        }

        public int nextInt() {
            return Integer.parseInt(this.nextToken());
        }
    }

    /**
     * Gives null for rows that ProbeConstants says to ignore, for ids with no timeline record, and
     * for records whose table id was never parsed.
     */
    @Nullable
    public EventTable findTable(final int rowId) {
        if (ProbeConstants.shouldIgnoreRow(rowId)) {
            return null;
        }
        final EventRecord record = (EventRecord)this.records.findRecord(rowId);
        if (record == null) {
            return null;
        }
        return this.tablesById.get(record.tableId);
    }

    /**
     * This is the strict form of findTable: an ignored row goes to Checks.fail, the record must
     * exist for requireRecord, and an unknown table id throws IllegalStateException.
     */
    @NotNull
    public EventTable getTableForRow(final int rowId) {
        if (ProbeConstants.shouldIgnoreRow(rowId)) {
            Checks.fail();
        }
        final EventRecord record = (EventRecord)this.records.requireRecord(rowId);
        final EventTable table = this.tablesById.get(record.tableId);
        if (table == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return table;
    }

    public int getId(final int rowId) {
        return getRowTableId(rowId);
    }

    /**
     * Gives the key stored in the row's record, or 0 when there is no record; getId makes the same
     * call.
     */
    public int getRowTableId(final int rowId) {
        final EventRecord record = (EventRecord)this.records.findRecord(rowId);
        return (record == null) ? 0 : record.key;
    }

    /**
     * A negative row or column throws UnsupportedOsException, and a row with no record reads as 0.
     * Otherwise the column's fieldIndex picks the slot in the record.
     */
    public int getIntValue(@NotNull final EventTable table, final int row, final int column) {
        checkNonNegative(row);
        checkNonNegative(column);
        final EventRecord record = (EventRecord)this.records.findRecord(row);
        if (record == null) {
            return 0;
        }
        return record.getValue(table.getColumns().get(column).fieldIndex);
    }

    public long getLongValue(@NotNull final EventTable table, final int row, final int column) {
        checkNonNegative(row);
        checkNonNegative(column);
        final EventRecord record = (EventRecord)this.records.findRecord(row);
        if (record == null) {
            return 0L;
        }
        // a long value occupies two consecutive int slots
        final int valueIndex = table.getColumns().get(column).fieldIndex;
        // Reads the slots at valueIndex and valueIndex + 1 and combines them with ByteUtils.pack;
        // missing records give 0.
        return ByteUtils.pack(record.getValue(valueIndex), record.getValue(valueIndex + 1));
    }

    // DerivedNode reads its two-slot value under this name.
    public long computeValue(@NotNull final EventTable table, final int row, final int column) {
        return getLongValue(table, row, column);
    }

    private static void checkNonNegative(final int i) {
        if (i < 0) {
            throw new UnsupportedOsException(i);
        }
    }

    /**
     * Builds a new unmodifiable list from tablesById on every call, so later parseTable calls do
     * not change a list already returned.
     */
    @NotNull
    public List<? extends EventTable> getTables() {
        final List<EventTable> of = List.of(this.tablesById.toArray(new EventTable[this.tablesById.size()]));
        if (of == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return of;
    }

    /**
     * Does a linear, case-sensitive scan in which the first table whose name equals tableName
     * wins; null means none matched.
     */
    @Nullable
    public EventTable findTableByName(@NotNull final String tableName) {
        for (final EventTable table : this.getTables()) {
            final String name2 = table.getName();
            if (tableName.equals(name2)) {
                return table;
            }
        }
        return null;
    }

    /**
     * A null filter gets one shared default view, created on first use. A non-null filter gets a
     * fresh view on every call, which is added to views so that the next rebuild updates it too.
     */
    @NotNull
    public NodeKind getView(@Nullable final EventFilter eventFilter) {
        if (eventFilter == null) {
            if (this.defaultView == null) {
                this.defaultView = new NodeKind(this.getTables(), null);
            }
            final NodeKind defaultView = this.defaultView;
            if (defaultView != null) {
                return defaultView;
            }
        }
        else {
            final NodeKind view = eventFilter.createView(this.getTables());
            this.views.add(view);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public NodeKind getNodeKind(@Nullable final EventFilter eventFilter) {
        return getView(eventFilter);
    }

    @Nullable
    public EventTable getMessageTable() {
        // Only a found table is kept, so as long as no table named Message exists, every call
        // scans the tables again.
        if (this.messageTable == null) {
            this.messageTable = this.findTableByName("Message");
        }
        return this.messageTable;
    }

    /**
     * Throws IllegalStateException for an id that parseTable has not stored.
     */
    @NotNull
    public EventTable getTableById(final int id) {
        final EventTable table = this.tablesById.get(id);
        if (table == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return table;
    }

    @NotNull
    public EventTable getEventTable(final int id) {
        return getTableById(id);
    }

    // Names under which the columns read the model.
    @NotNull
    public SnapshotData getState() { return getSession(); }

    @NotNull
    public SnapshotData getSnapshot() { return getSession(); }

    public int getInt(@NotNull final EventTable table, final int row, final int column) { return getIntValue(table, row, column); }

    public int getValue(@NotNull final EventTable table, final int row, final int column) { return getIntValue(table, row, column); }
}
