/*
 * Aggregates servlet, database and JNDI events from the snapshot's event tables into QueryKey
 * records. Each table is read in turn under a SampleFilter. Events are grouped by on-CPU flag,
 * thread (or 0 for all threads), stack frame, query text and QueryKind. Every new record goes into
 * the shared RecordSet. When the session has no CPU data, all-thread records also go into per-type
 * lists. retrieveRecords limits collection to the CPU profiling window; collectRecords accepts any
 * filter.
 */
package com.alvero.graph;

import com.alvero.graph.query.QueryGroupKey;
import com.alvero.query.QueryKey;
import com.alvero.query.QueryKind;
import app.hash.IntBitSet;
import app.hash.IntLongMap;
import com.alvero.collections.primitive.KeyTimeMap;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JeeRecordCollector {
    @NotNull
    private final SnapshotData session;

    @NotNull
    private final EventTableModel snapshot;

    /**
     * One list per ComponentType, indexed by ordinal; only collectRecordsFor adds to them, and
     * only when CPU data is absent.
     */
    private final ArrayList<QueryKey>[] recordsByType;

    @NotNull
    public final RecordSet records;

    public JeeRecordCollector(@NotNull SnapshotData session, @NotNull EventTableModel snapshot) {
        this.session = session;
        this.snapshot = snapshot;
        // Generic arrays cannot be created directly, and setAll fills every slot so getRecords
        // never returns null.
        recordsByType = new ArrayList[ComponentType.values().length];
        Arrays.setAll(recordsByType, idx -> new ArrayList<>());
        records = new RecordSet();
    }

    public void retrieveRecords() {
        long l = System.currentTimeMillis();
        collectWithinCpuWindow();
        long dt = System.currentTimeMillis() - l;
        // Only collections slower than 50 ms are logged.
        if (dt > 50) Log.info("retrieveJeeRecords: " + records.recordCount + '/' + records.totalCount + ' ' + dt + " ms");
    }

    @NotNull
    public ArrayList<QueryKey> getRecords(@NotNull ComponentType type) {
        return recordsByType[type.ordinal()];
    }

    private void collectWithinCpuWindow() {
        long start = session.getCpuProfilingStartNs();
        // Without a profiling start time nothing is collected and records stays empty.
        if (start <= 0L) return;

        long finish = session.getCpuProfilingEndNs();
        // Thread is ignored; an event matches purely by time inside the start–finish window.
        collectRecords(records, new SampleFilter() {
            @Override
            public boolean containsTime(long eventTime) {
                return EventFilter.inRange(start, finish, eventTime);
            }

            @Override
            public boolean matches(long eventTime, int thread) {
                return containsTime(eventTime);
            }
        });
    }

    public void collectRecords(@NotNull RecordSet records, @NotNull SampleFilter filter) {
        collectRecordsFor(records, ComponentType.WEB, null, RecordSource.NONE, "JSP/Servlet", filter, false);

        // Every database table is a source for the on-CPU selection. Overlapping events from
        // different database tables in one thread therefore compete for the same per-thread slot.
        String[] masters = {"SQL.Statement.Query", "SQL.Prepared Statement.Query", "SQL.Prepared Statement.Open",
                "MongoDB", "HBase", "Cassandra",
                "JPA/Hibernate", "JPA/EclipseLink", "JPA/DataNucleus", "JPA/OpenJPA"};
        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.NONE, "SQL.Statement.Query", filter, false);
        // These two tables hold no statement text of their own; with jdbcTimer the text is read
        // from their master table through the foreign key.
        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.NONE, "SQL.Prepared Statement.Query", filter, true);
        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.NONE, "SQL.Prepared Statement.Open", filter, true);

        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.MONGO_DB, "MongoDB", filter, false);
        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.HBASE, "HBase", filter, false);
        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.CASSANDRA, "Cassandra", filter, false);

        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.JPA_HIBERNATE, "JPA/Hibernate", filter, false);
        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.JPA_ECLIPSE_LINK, "JPA/EclipseLink", filter, false);
        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.JPA_DATA_NUCLEUS, "JPA/DataNucleus", filter, false);
        collectRecordsFor(records, ComponentType.DATABASE, masters, RecordSource.JPA_OPEN_JPA, "JPA/OpenJPA", filter, false);

        // Web and JNDI pass null masters, so only their own table feeds the on-CPU selection.
        collectRecordsFor(records, ComponentType.JNDI, null, RecordSource.NONE, "JNDI", filter, false);
    }

    private void collectRecordsFor(@NotNull RecordSet records, @NotNull ComponentType type,
                                   @Nullable String[] masters, @NotNull RecordSource source,
                                   @NotNull String tableId, @NotNull SampleFilter filter,
                                   boolean jdbcTimer) {
        EventTable table = snapshot.findTableByName(tableId);
        // Absent tables are skipped silently, so snapshots lacking a given integration produce no
        // records for it.
        if (table == null) return;

        IntBitSet onCpu = selectMatchingEvents(filter, masters != null ? masters : new String[]{tableId});
        StringColumn statementColumn;
        StringColumn secondaryColumn;
        ForeignKeyColumn joinPkFk = null;
        // In timer mode the statement column comes from the master table and no secondary column
        // is used. A missing foreign key or statement column skips the whole table.
        if (jdbcTimer) {
            joinPkFk = table.foreignKey();
            if (joinPkFk == null) return;

            EventTable master = table.masterTable();
            if (master == null) Checks.fail();

            statementColumn = master.statementColumn();
            if (statementColumn == null) return;

            secondaryColumn = null;
        } else {
            statementColumn = table.statementColumn();
            if (statementColumn == null) return;

            secondaryColumn = table.secondaryColumn();
        }

        HashMap<QueryGroupKey, QueryKey> entryMap = new HashMap<>();
        KeyTimeMap<JeeRecordCollector.RecordKey> lastEntry = new KeyTimeMap<>();
        IntCursor it = table.rowIterator();

        while (it.hasNext()) {
            int row = it.nextRow();
            if (table.isDeleted(row)) {
                continue;
            }

            long start = table.startTimeOf(row);
            long finish = table.endTimeOf(row);
            // Both ends of the event must fall inside the filter; events that cross a window
            // boundary are dropped.
            if (filter.containsTime(start) && filter.containsTime(finish)) {
                // In timer mode the row is translated to its master row before reading; an empty
                // or missing statement skips the event.
                String statement = statementColumn.getStringOrDefault(jdbcTimer ? joinPkFk.findMasterRow(row) : row, "");
                if (statement.isEmpty()) {
                    continue;
                }

                int thread = table.threadOf(row);
                int frame = table.frameOf(row);
                // Events with frame 0 have no call site to group by and are skipped.
                if (frame == 0) {
                    continue;
                }

                String sql;
                QueryKind kind;
                // For plain sources the statement column is the query text. For the NoSQL and JPA
                // sources it describes the operation, the secondary column supplies the query, and
                // the operation picks the QueryKind.
                if (source != RecordSource.MONGO_DB && source != RecordSource.HBASE && source != RecordSource.CASSANDRA && source != RecordSource.JPA_HIBERNATE &&
                        source != RecordSource.JPA_ECLIPSE_LINK && source != RecordSource.JPA_DATA_NUCLEUS && source != RecordSource.JPA_OPEN_JPA) {
                    sql = statement;
                    kind = QueryKind.NOOP;
                } else {
                    if (secondaryColumn == null) {
                        continue;
                    }

                    sql = secondaryColumn.getStringOrDefault(row, "");
                    switch (source) {
                        case MONGO_DB:
                            kind = QueryKind.mongo(statement);
                            break;
                        case HBASE:
                            kind = QueryKind.hbase(statement);
                            break;
                        case CASSANDRA:
                            kind = QueryKind.NOOP;
                            break;
                        case JPA_HIBERNATE:
                            kind = QueryKind.jpa(statement, QueryKind.JpaProvider.HIBERNATE);
                            break;
                        case JPA_ECLIPSE_LINK:
                            kind = QueryKind.jpa(statement, QueryKind.JpaProvider.ECLIPSE_LINK);
                            break;
                        case JPA_DATA_NUCLEUS:
                            kind = QueryKind.jpa(statement, QueryKind.JpaProvider.DATA_NUCLEUS);
                            break;
                        case JPA_OPEN_JPA:
                            kind = QueryKind.jpa(statement, QueryKind.JpaProvider.OPEN_JPA);
                            break;
                        default:
                            throw new UnsupportedOsException(source);
                    }
                }

                JeeRecordCollector.RecordKey threadSqlKey = new JeeRecordCollector.RecordKey(thread, sql, kind);
                // skip events nested in a still running event of the same thread and query
                if (start < lastEntry.timeOf(threadSqlKey)) {
                    continue;
                }

                lastEntry.put(threadSqlKey, finish);
                boolean isCpuSample = onCpu.contains(row);
                long delta = finish - start;
                // Integer division truncates, so a delta of 2,500 adds 2 to totalTime.
                long tt = delta / 1000L;
                boolean cpuUnsupported = !session.hasCpuData();
                // This getRowTableId value is what ends up in record.executions below.
                int jdbcRowCount = snapshot.getRowTableId(row);

                // aggregate once for all threads (key 0) and once for the event's own thread
                for (int i = 0; i < 2; ++i) {
                    boolean allThreads = i == 0;
                    int key = allThreads ? 0 : thread;
                    // The on-CPU flag is part of the key, so the same query on and off the CPU
                    // forms two separate records.
                    QueryGroupKey recordKey = new QueryGroupKey(isCpuSample, key, frame, sql, kind);
                    QueryKey record = entryMap.get(recordKey);
                    if (record == null) {
                        // Cassandra is not excluded here, so it reaches fromStatement. Other plain
                        // sources build the record from the component type, and MongoDB, HBase and
                        // JPA use the kind computed above.
                        if (source != RecordSource.MONGO_DB && source != RecordSource.HBASE && source != RecordSource.JPA_HIBERNATE &&
                                source != RecordSource.JPA_ECLIPSE_LINK && source != RecordSource.JPA_DATA_NUCLEUS && source != RecordSource.JPA_OPEN_JPA) {
                            if (source == RecordSource.CASSANDRA) {
                                record = QueryKey.fromStatement(frame, statement, sql);
                            } else if (type == ComponentType.DATABASE) {
                                record = QueryKey.fromSql(frame, sql);
                            } else if (type == ComponentType.WEB) {
                                record = QueryKey.fromKind(frame, sql, QueryKind.NOOP_WEB);
                            } else {
                                if (type != ComponentType.JNDI) {
                                    throw new UnsupportedOsException(type);
                                }

                                record = QueryKey.fromKind(frame, sql, QueryKind.NOOP_JNDI);
                            }
                        } else {
                            record = QueryKey.fromKind(frame, sql, kind);
                        }

                        entryMap.put(recordKey, record);
                        // Per-type lists get each group only once, from the all-threads pass.
                        if (cpuUnsupported && allThreads) {
                            getRecords(type).add(record);
                        }

                        records.addRecord(key, frame, record);
                    }

                    record.totalTime += tt;
                    // Counts events in the group, one per event.
                    record.lastTime += 1L;
                    // Holds the flag of the latest event folded into this record.
                    record.enabled = isCpuSample;
                    // Keeps the longest event's delta in totalBytes and its getRowTableId value in
                    // executions. Deltas 300, 900, 500 leave 900 and the second event's value. A
                    // stored 0 in executions lets the next event replace both fields even if it is
                    // shorter.
                    if (record.executions == 0 || delta > record.totalBytes) {
                        record.executions = jdbcRowCount;
                        record.totalBytes = delta;
                    }
                }
            }
        }
    }

    /**
     * Walks the snapshot's global sortedRows so events of all source tables interleave in one
     * sequence. It marks the table row of every event that is not deleted, whose start and end
     * both match the filter, and that starts no earlier than the last marked event's end in the
     * same thread. The result holds table row indices, checked by collectRecordsFor with the row
     * of the table being read.
     */
    @NotNull
    private IntBitSet selectMatchingEvents(@NotNull SampleFilter filter, @NotNull String[] eventNames) {
        HashSet<EventTable> sources = new HashSet<>();
        for (String id : eventNames) {
            EventTable table = snapshot.findTableByName(id);
            if (table != null) {
                sources.add(table);
            }
        }

        IntBitSet result = new IntBitSet();
        IntLongMap prevMap = new IntLongMap();
        for (int row : snapshot.sortedRows) {
            int rowId = snapshot.rowIndex.tableRowOf(row);
            EventTable table = snapshot.findTable(rowId);
            if (table != null && sources.contains(table)) {
                int thread = table.threadOf(rowId);
                long eventTime = table.startTimeOf(rowId);
                long finish = table.endTimeOf(rowId);
                if (!table.isDeleted(rowId) && filter.matches(eventTime, thread) && filter.matches(finish, thread)
                        && eventTime >= prevMap.get(thread)) {
                    prevMap.put(thread, finish);
                    result.set(rowId);
                }
            }
        }

        return result;
    }

    /**
     * Key for the per-thread nesting check in collectRecordsFor; equality and hash cover all three
     * fields.
     */
    public static final class RecordKey {
        public final int threadId;

        @NotNull
        public final String name;

        @NotNull
        public final QueryKind kind;

        public RecordKey(int threadId, @NotNull String name, @NotNull QueryKind kind) {
            this.threadId = threadId;
            this.name = name;
            this.kind = kind;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                JeeRecordCollector.RecordKey recordKey = (JeeRecordCollector.RecordKey) o;
                if (this.threadId != recordKey.threadId) {
                    return false;
                } else if (!this.name.equals(recordKey.name)) {
                    return false;
                } else {
                    return this.kind.equals(recordKey.kind);
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return MathUtils.hash(this.threadId, this.name.hashCode(), this.kind.hashCode());
        }
    }
}
