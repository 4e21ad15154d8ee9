/*
 * Builds and serves the event tables of a session. parseTable turns each text description into an
 * EventTable registered by id. refresh registers listeners on the table and storage records and
 * walks the ids gathered in rowToTableId in ascending order. It adds each row to its table,
 * records the row's position in tableRowIndex and, for tables with a foreign key, links the master
 * row to the dependent row in frameIndex, then rebuilds the default view and each registered view.
 * Many public methods are other names that forward to a handful of core ones.
 */
package com.alvero.snapshot;

import app.hash.IntCollection;
import com.alvero.graph.EventRecord;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.probes.ProbeConstants;
import com.alvero.protocol.generated.EventTablesTableProto;
import com.alvero.support.IntMultiMap;
import com.alvero.support.SnapshotException;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.WeakSet;
import com.alvero.ag.log.Logger2;
import app.hash.FrameStack;
import app.hash.IntList;
import app.hash.IntObjectMap;
import collections.primitive.IntMap;

import java.util.Arrays;
import java.util.List;

public class EventTableManager {

    @NotNull
    private final ProfileData session;

    @NotNull
    private final IntObjectMap<EventTable> tablesById = new IntObjectMap<>();
    @NotNull
    private final IntList fullTopIds = new IntList();

    /**
     * Filled by the storage listener in refresh: the key is a record's eventId, the value the
     * storage index the listener receives.
     */
    @NotNull
    public final IntMap rowToTableId;
    /**
     * Event id to the one-based position of that row in its table's rows list, since the size is
     * read after the add.
     */
    @NotNull
    public final FrameStack tableRowIndex;

    @NotNull
    private final EventStorage rows;             // raw events (all tables interleaved)
    /**
     * Empty until refresh fills it with the sorted ids from rowToTableId.
     */
    @NotNull
    public int[] sortedRowIds;

    /**
     * Master row to the dependent rows that refer to it; cleared and refilled on each refresh.
     */
    @NotNull
    public final IntMultiMap frameIndex;
    /** The same map under the name the event views read it by: master row to its dependent rows. */
    @NotNull
    public final IntMultiMap eventIndex;
    /** The rows that refer to a row through their foreign key (frameIndex read backwards from the referred row). */
    @NotNull
    public final BackReferences backReferences = new BackReferences();

    public final class BackReferences {
        /** A copy of the rows referring to the row, or null when none does. */
        @Nullable
        public IntCollection referencesTo(int row) {
            app.hash.IntCollection rows = frameIndex.get(row);
            if (rows == null) return null;
            IntCollection result = new IntCollection(rows.size());
            result.addAll(rows.toArray());
            return result;
        }
    }

    @Nullable
    private AggregateTable defaultView;
    /**
     * Filtered views handed out by getView; refresh rebuilds each one still in the set.
     */
    @NotNull
    final WeakSet<AggregateTable> views;
    /**
     * Cached after the first successful lookup; while no table named Message exists, each call
     * searches again.
     */
    @Nullable
    private EventTable messageTable;

    public EventTableManager(@NotNull ProfileData session) {
        this.session = session;
        rows = this.session.getEventStorageTable();
        sortedRowIds = new int[0];
        rowToTableId = new IntMap();
        tableRowIndex = new FrameStack();
        frameIndex = new IntMultiMap();
        // Same object as frameIndex, so both names always see the same contents.
        eventIndex = frameIndex;
        views = new WeakSet<>();
    }

    void refresh() {
        // collect full top tables
        EventTablesTableProto meta = session.getEventTablesTable().getMeta();
        for (int topTableId : meta.getFullTopTablesList()) {
            fullTopIds.add(topTableId);
        }

        // The table listener parses each description record into tablesById; the storage listener
        // maps each event id to its index.
        session.getEventTablesTable().addListener((r, r2) -> parseTable(r, r2.getEventTableDescription()));
        session.getEventStorageTable().addListener((index, rec) -> rowToTableId.put(rec.eventId, index));
        // Sorting makes each table's rows list and the one-based positions below follow ascending
        // id order.
        sortedRowIds = rowToTableId.toArray();
        Arrays.sort(sortedRowIds);
        // Links from an earlier refresh are dropped before the loop adds them again.
        frameIndex.clear();

        // split event rows by table
        for (int eventId : sortedRowIds) {
            int tableId = rowToTableId.get(eventId);
            EventTable table = findTable(tableId);
            if (table != null) {
                // rows receives the value from rowToTableId, while emptyRows receives the event id
                // itself.
                table.rows.add(tableId);
                table.emptyRows.add(eventId);
                tableRowIndex.put(eventId, table.rows.size());

                // populate frame index
                ForeignKeyColumn fk = table.getParent();
                if (fk != null) {
                    int value = fk.resolveMasterRow(tableId);
                    // Zero stands for an unresolved or broken reference and adds no link.
                    if (value != 0) {
                        frameIndex.put(value, tableId);
                    }
                }
            }
        }
        // Views are rebuilt last so they see the tables and links just built.
        if (defaultView != null)
            defaultView.rebuild(getTables());
        for (AggregateTable view : views)
            view.rebuild(getTables());
    }


    @NotNull
    public ProfileData getSession() {
        return session;
    }

    /**
     * The description is newline-separated: table name, column count, then a name line and an
     * integer type line per column, so a text of four lines with count 1 yields a one-column
     * table. A count of zero or less, a line that is not a number, or too few lines all end in the
     * catch, which logs the whole text and throws SnapshotException. initAggregate runs before the
     * table is stored, and a table without a time column is still stored after a warning.
     */
    @NotNull
    public EventTable parseTable(int tableId, @NotNull String descStr) {
        EventTable res;
        String tableName = null;
        try {
            LineTokenizer scanner = new LineTokenizer(descStr.split("\n"));
            tableName = scanner.nextLine();

            int colCount = scanner.nextInt();
            if (colCount <= 0) {
                throw new UnexpectedValueException(colCount);
            }
            res = new EventTable(this, tableId, tableName);
            for (int i = 0; i < colCount; ++i) {
                String colName = scanner.nextLine();
                int colType = scanner.nextInt();
                res.addColumn(colName, colType);
            }
        } catch (Exception ex) {
            Logger2.info("invalid table description:\n" + descStr + "\noriginal exception", ex);
            throw new SnapshotException("invalid table description - see the log for detail");
        }
        res.initAggregate();
        if (res.timeColumn == null) {
            Logger2.warn("Event table '" + tableName + "' is missing mandatory column 'uptime_ns'");
        }
        tablesById.put(tableId, res);
        return res;
    }

    @NotNull
    public EventStorage getRows() {
        return rows;
    }

    @NotNull
    public IntList getFullTopIds() {
        return fullTopIds;
    }

    /**
     * Hands out lines in order; reading past the last line throws ArrayIndexOutOfBoundsException,
     * which parseTable turns into SnapshotException.
     */
    private static final class LineTokenizer {
        private final String[] lines;
        private int lineIndex;

        public LineTokenizer(String[] lines) {
            this.lines = lines;
        }

        public String nextLine() {
            String line = lines[lineIndex];
            lineIndex++;
            return line;
        }

        public int nextInt() {
            return Integer.parseInt(nextLine());
        }
    }


    /**
     * Find corresponding table for supplied event row.
     *
     * @param rowId row of the event
     * @return corresponding table or null if the row is ignored or has no record
     */
    @Nullable
    public EventTable findTable(int rowId) {
        if (ProbeConstants.shouldIgnoreRow(rowId)) {
            return null;
        }
        EventRecord ev = rows.getRecord(rowId);
        if (ev == null) {
            return null;
        }
        return tablesById.get(ev.eventTable);
    }

    /**
     * Unlike findTable, an ignored row fails the assertion and a missing record goes to
     * requireRecord instead of yielding null.
     */
    @NotNull
    public EventTable requireTable(int rowId) {
        Preconditions2.assertFalse(ProbeConstants.shouldIgnoreRow(rowId));
        EventRecord ev = rows.requireRecord(rowId);
        return tablesById.get(ev.eventTable);
    }

    /**
     * Zero stands for a row without a record.
     */
    public int getEventId(int rowId) {
        EventRecord record = rows.getRecord(rowId);
        return record == null ? 0 : record.eventId;
    }

    /**
     * Both the row and the column index must be non-negative; a row without a record reads as 0,
     * otherwise the int in the column's lastIndex slot is returned.
     */
    public int getRowValue(@NotNull EventTable table, int rowId, int index) {
        checkRow(rowId);
        checkRow(index);

        EventRecord record = rows.getRecord(rowId);
        if (record == null)
            return 0;

        EventColumn col = table.getColumns().get(index);
        return record.getValue(col.lastIndex);
    }

    /**
     * A long spans two int slots, the low half at lastIndex and the high half at the next slot,
     * joined by ByteCodec.combine; a row without a record reads as 0.
     */
    public long getRowLong(@NotNull EventTable table, int rowId, int index) {
        checkRow(rowId);
        checkRow(index);

        EventRecord record = rows.getRecord(rowId);
        if (record == null)
            return 0;

        EventColumn col = table.getColumns().get(index);
        int lo = record.getValue(col.lastIndex);
        int hi = record.getValue(col.lastIndex + 1);
        return ByteCodec.combine(lo, hi);
    }

    private static void checkRow(int row) {
        if (row < 0)
            throw new UnexpectedValueException(row);
    }

    /**
     * Each call builds a fresh unmodifiable list from the map's values, in the order values()
     * yields them.
     */
    @NotNull
    public List<? extends EventTable> getTables() {
        return List.of(tablesById.values(new EventTable[tablesById.size()]));
    }

    /**
     * Linear scan comparing full names; the first match wins.
     */
    @Nullable
    public EventTable findTableByName(@NotNull String name) {
        for (EventTable table : getTables()) {
            if (name.equals(table.getFullName())) {
                return table;
            }
        }
        return null;
    }

    @Nullable
    public EventTable findTable(@NotNull String name) { return findTableByName(name); }


    /**
     * A null filter shares one default view built on first use; each call with a non-null filter
     * builds a new view and keeps it in views so refresh rebuilds it.
     */
    @NotNull
    public AggregateTable getView(@Nullable EventIndexFilter filter) {
        if (filter == null) {
            if (defaultView == null) {
                defaultView = new AggregateTable(getTables(), null);
            }
            return defaultView;
        }
        AggregateTable view = filter.viewOf(getTables());
        views.add(view);
        return view;
    }

    @Nullable
    public EventTable getMessageTable() {
        if (messageTable == null) {
            messageTable = findTableByName("Message");
        }
        return messageTable;
    }

    @NotNull
    public EventTable getTableById(int id) {
        return tablesById.get(id);
    }

    /**
     * Returns the event id, the same value getEventId gives.
     */
    public int getRowTableId(int rowId) { return getEventId(rowId); }

    /** The event id of a row (table rows hold row ids; event filters such as SpanListFilter accept event ids). */
    public int indexOf(int rowId) { return getEventId(rowId); }

    /**
     * valueAt, sortKeyOf, readValue and computeValue pass their arguments unchanged to getRowValue
     * or getRowLong.
     */
    public int valueAt(@NotNull EventTable table, int rowId, int index) { return getRowValue(table, rowId, index); }

    public int sortKeyOf(@NotNull EventTable table, int rowId, int index) { return getRowValue(table, rowId, index); }

    public long readValue(@NotNull EventTable table, int rowId, int index) { return getRowLong(table, rowId, index); }

    public long computeValue(@NotNull EventTable table, int rowId, int index) { return getRowLong(table, rowId, index); }

    @NotNull
    public ProfileData getContext() { return getSession(); }

    @NotNull
    public AggregateTable getAggregateTable(@Nullable EventIndexFilter filter) { return getView(filter); }

    @NotNull
    public AggregateTable aggregatesFor(@Nullable EventIndexFilter filter) { return getView(filter); }

    @NotNull
    public EventTable getTable(int id) { return getTableById(id); }

    @NotNull
    public EventTable eventTableAt(int id) { return getTableById(id); }

    @NotNull
    public List<? extends EventTable> getEventTables() { return getTables(); }

    @Nullable
    public EventTable getEventTable() { return getMessageTable(); }

    /** The recorded profiling modes of the session. */
    @NotNull
    public com.alvero.protocol.generated.ProfilingModeTableProto getProfilingModeTable() { return session.getProfilingModeTable().getMeta(); }

    @Nullable
    public EventTable tableFor(int rowId) { return findTable(rowId); }
}
