/*
 * Builds probe nodes for web, database and JNDI calls from the snapshot's event tables. It files
 * them into per-category lists and into a SampleBuckets tree keyed by thread and frame.
 * retrieveRecords limits collection to the CPU profiling window. collectJeeRecords runs
 * collectCategory once per probe table, in a fixed order. Each pass reads closed rows and drops
 * rows outside the filter or overlapping an earlier row with the same thread and object. It folds
 * each remaining row into two nodes: one for all threads and one for its own thread. Each pass
 * keeps its own lookup map, so nodes are never merged across tables.
 */
package com.alvero.snapshot;


import app.hash.IntLongMap;
import app.hash.ObjectLongMap;
import app.hash.IntCollection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.probe.db.ProbeNode;
import com.alvero.probe.db.ProbeType;
import com.alvero.probe.db.ProfileKey;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class JeeRecordCollector {
    @NotNull
    private final ProfileData snapshot;
    @NotNull
    private final EventTableManager index;
    /**
     * One list per ProbeCategory, indexed by ordinal. Each list holds only all-threads nodes, and
     * stays empty when the settings ask to skip record lists.
     */
    private final ArrayList<ProbeNode>[] recordLists;
    /**
     * Receives every new node along with its thread id (0 for the all-threads node) and its frame
     * id.
     */
    @NotNull
    public final SampleBuckets jeeTable;
    /** The same buckets, under the name the call context reads the probe rows of a frame from. */
    public final SampleBuckets probeIndex;

    public JeeRecordCollector(@NotNull ProfileData snapshot, @NotNull EventTableManager index) {
        this.snapshot = snapshot;
        this.index = index;
        // Java does not allow generic array creation, so a raw array is filled with empty lists.
        // recordsOf relies on every slot being non-null.
        this.recordLists = new ArrayList[ProbeCategory.values().length];
        Arrays.setAll(this.recordLists, (i) -> {
            return new ArrayList();
        });
        this.jeeTable = new SampleBuckets();
        this.probeIndex = this.jeeTable;
    }

    /**
     * Collects only the CPU profiling window. When the run takes more than 50 ms, it logs the
     * buckets' child and root counts together with the elapsed time.
     */
    public void retrieveRecords() {
        long t1 = System.currentTimeMillis();
        collectCpuWindow();
        long dt = System.currentTimeMillis() - t1;
        if (dt > 50L) {
            Logger2.info("retrieveJeeRecords: " + this.jeeTable.childCount + "/" + this.jeeTable.rootCount + " " + dt + " ms");
        }

    }

    /**
     * Returns the live list, so nodes that collectCategory appends later show up in it.
     */
    @NotNull
    public ArrayList<ProbeNode> recordsOf(@NotNull ProbeCategory category) {
        ArrayList list = this.recordLists[category.ordinal()];
        if (list == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return list;
        }
    }

    /**
     * Does nothing when the snapshot has no positive CPU profiling start. Otherwise it keeps times
     * that lie between start and end according to EventIndexFilter.isBetween, and containsSample
     * ignores the thread.
     */
    private void collectCpuWindow() {
        long startNs = snapshot.getCpuProfilingStartNs();
        if (startNs <= 0L) {
            return;
        }
        long endNs = snapshot.getCpuProfilingEndNs();
        collectJeeRecords(jeeTable, new SampleFilter() {
            @Override
            public boolean containsTime(long time) {
                return EventIndexFilter.isBetween(startNs, endNs, time);
            }

            @Override
            public boolean containsSample(long time, int threadId) {
                return containsTime(time);
            }
        });
    }

    /**
     * Every database pass hands this whole list to selectColumns, so the per-thread overlap check
     * there spans all database tables together.
     */
    private static final String[] dbOps = new String[]{"SQL.Statement.Query", "SQL.Prepared Statement.Query", "SQL.Prepared Statement.Open", "MongoDB", "HBase", "Cassandra", "JPA/Hibernate", "JPA/EclipseLink", "JPA/DataNucleus", "JPA/OpenJPA"};

    /**
     * One pass per probe table, so a missing table only skips its own pass. The two
     * prepared-statement passes read their text through the parent table (backtraces set to true).
     */
    public void collectJeeRecords(@NotNull SampleBuckets jeeSamples, @NotNull SampleFilter filter) {
        collectCategory(jeeSamples, ProbeCategory.WEB, null, DatabaseVendor.NONE, "JSP/Servlet", filter, false);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.NONE, "SQL.Statement.Query", filter, false);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.NONE, "SQL.Prepared Statement.Query", filter, true);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.NONE, "SQL.Prepared Statement.Open", filter, true);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.MONGO_DB, "MongoDB", filter, false);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.HBASE, "HBase", filter, false);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.CASSANDRA, "Cassandra", filter, false);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.JPA_HIBERNATE, "JPA/Hibernate", filter, false);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.JPA_ECLIPSE_LINK, "JPA/EclipseLink", filter, false);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.JPA_DATA_NUCLEUS, "JPA/DataNucleus", filter, false);
        collectCategory(jeeSamples, ProbeCategory.DATABASE, dbOps, DatabaseVendor.JPA_OPEN_JPA, "JPA/OpenJPA", filter, false);
        collectCategory(jeeSamples, ProbeCategory.JNDI, null, DatabaseVendor.NONE, "JNDI", filter, false);
    }

    /**
     * Folds the rows of one table into nodes. Example: two closed rows on thread 7 share a frame
     * and text, with times 0-2500 and 3000-4000. They give two nodes, one under thread 0 and one
     * under thread 7. Each node ends with sumValue 2+1=3, maxValue 2 and lastValue 2500, and with
     * count set to the first row's id when that id is not 0.
     */
    private void collectCategory(@NotNull SampleBuckets jeeSamples, @NotNull ProbeCategory category, @Nullable2 String[] dbOps, @NotNull DatabaseVendor vendor, @NotNull String tableName, @NotNull SampleFilter filter, boolean backtraces) {
        EventTable table = this.index.findTableByName(tableName);
        if (table == null) {
            return;
        }
        // These are the rows selectColumns picks across the listed tables. Membership later sets
        // each node's hidden flag and splits keys; it does not drop the row.
        IntCollection includedRecords = this.selectColumns(filter, dbOps != null ? dbOps : new String[]{tableName});
        ForeignKeyColumn parentColumn = null;
        StringColumn exceptionColumn;
        StringColumn objectNameColumn;
        // In backtrace mode the text is read from the parent table and there is no object-name
        // column. Vendor branches that need that column would therefore skip every row.
        if (backtraces) {
            parentColumn = table.getParent();
            if (parentColumn == null) {
                return;
            }

            // The text lives in the parent table; rows are still iterated in this table
            exceptionColumn = Preconditions2.requireNonNull(table.getParentTable()).getFirstExceptionColumn();
            objectNameColumn = null;
        } else {
            exceptionColumn = table.getFirstExceptionColumn();
            objectNameColumn = table.getSecondExceptionColumn();
        }

        // Without a text column nothing can be keyed, so the whole table is skipped.
        if (exceptionColumn == null) {
            return;
        }
        // Both maps live for one pass only. indexMap finds the node for a ProfileKey.
        // lastStartTimes holds the end time of the last kept row for each thread, object name and
        // probe type.
        HashMap<ProfileKey, ProbeNode> indexMap = new HashMap<>();
        ObjectLongMap<RecordKey> lastStartTimes = new ObjectLongMap<>();
        IndexIterator itr = table.getIterator();
        while(itr.hasNext()) {
            int row = itr.nextIndex();
            // A row that has not ended has no duration and is left out.
            if (table.isOpenEnded(row)) {
                continue;
            }
            long startTime = table.getStartTime(row);
            long endTime = table.getEndTime(row);
            long duration = endTime - startTime;
            // A row must both start and end inside the filter, so a call crossing the window edge
            // is dropped, not cut.
            if (!filter.containsTime(startTime) || !filter.containsTime(endTime)) {
                continue;
            }
            int threadIndex;
            if (backtraces) {
                // Maps this row to its parent-table row, where the text column lives. The primary
                // and frame values below still come from this table's row.
                threadIndex = parentColumn.resolveMasterRow(row);
            } else {
                threadIndex = row;
            }
            String exceptionName = exceptionColumn.getStringOrDefault(threadIndex, "");
            // Rows with empty text are skipped here, and rows with frame id 0 are skipped just
            // below.
            if (exceptionName.isEmpty()) {
                continue;
            }
            int threadId = table.getPrimaryValue(row);
            int frameId = table.getFrameValue(row);
            if (frameId == 0) {
                continue;
            }
            String objectName;
            ProbeType probeType;
            // Chooses the object name and probe type. Cassandra and the other named vendors take
            // the name from the second text column and skip the row if the table has none. NONE
            // uses the first text itself, with nullType.
            switch (vendor) {
                case CASSANDRA:
                    if (objectNameColumn == null) {
                        continue;
                    }

                    objectName = objectNameColumn.getStringOrDefault(row, "");
                    probeType = ProbeType.nullType;
                    break;
                case JPA_HIBERNATE:
                case JPA_ECLIPSE_LINK:
                case JPA_DATA_NUCLEUS:
                case JPA_OPEN_JPA:
                case MONGO_DB:
                case HBASE:
                    if (objectNameColumn == null) {
                        continue;
                    }

                    objectName = objectNameColumn.getStringOrDefault(row, "");
                    // HBase, MongoDB and the four JPA vendors derive the probe type from the first
                    // text. NONE never reaches this switch, because of the outer case list.
                    switch (vendor) {
                        case CASSANDRA:
                            probeType = ProbeType.nullType;
                            break;
                        case NONE:
                        default:
                            throw new UnexpectedValueException(vendor);
                        case HBASE:
                            probeType = ProbeType.hbaseTypeOf(exceptionName);
                            break;
                        case MONGO_DB:
                            probeType = ProbeType.mongoTypeOf(exceptionName);
                            break;
                        case JPA_HIBERNATE:
                            probeType = ProbeType.jpaTypeOf(exceptionName, ProbeType.JpaVendor.HIBERNATE);
                            break;
                        case JPA_ECLIPSE_LINK:
                            probeType = ProbeType.jpaTypeOf(exceptionName, ProbeType.JpaVendor.ECLIPSE_LINK);
                            break;
                        case JPA_DATA_NUCLEUS:
                            probeType = ProbeType.jpaTypeOf(exceptionName, ProbeType.JpaVendor.DATA_NUCLEUS);
                            break;
                        case JPA_OPEN_JPA:
                            probeType = ProbeType.jpaTypeOf(exceptionName, ProbeType.JpaVendor.OPEN_JPA);
                    }
                    break;
                default:
                    objectName = exceptionName;
                    probeType = ProbeType.nullType;
                    break;
            }

            // A row that starts before the end of the last kept row with the same thread, object
            // name and type is skipped. A nested or overlapping call is therefore not counted
            // twice. Example: 0-2500 is kept, 1000-1500 is skipped, and 3000-4000 is kept.
            RecordKey heartKey = new RecordKey(threadId, objectName, probeType);
            long lastStartTime = lastStartTimes.get(heartKey);
            if (startTime < lastStartTime) {
                continue;
            }

            lastStartTimes.put(heartKey, endTime);
            // True when selectColumns picked this row. It becomes the node's hidden flag and is
            // part of ProfileKey, so picked and unpicked rows with the same frame and name go to
            // separate nodes.
            boolean excluded = includedRecords.contains(row);
            // Integer division truncates: 2500 gives 2, and any duration under 1000 adds 0 to
            // sumValue.
            long durationSec = duration / 1000L;
            // The skipRecordLists setting turns off the category lists but not the buckets.
            int addToLists = snapshot.getSettings().skipRecordLists() ? 0 : 1;
            int recordId = index.getRowTableId(row);
            // Two iterations per row: the first files the row under thread id 0, the aggregate for
            // all threads, and the second under the row's own thread.
            for(int allThreads = 0; allThreads < 2; ++allThreads) {
                boolean isAllThreads = allThreads == 0;
                int profileThreadId = isAllThreads ? 0 : threadId;
                ProfileKey profileKey = new ProfileKey(excluded, profileThreadId, frameId, objectName, probeType);

                ProbeNode record = indexMap.get(profileKey);
                if (record == null) {
                    // The node shape depends first on the vendor and then on the category. The
                    // named vendors get typed nodes and Cassandra gets an operation node. Plain
                    // database tables get an SQL node, and the rest get the fixed JSP or JNDI
                    // type.
                    if (vendor == DatabaseVendor.MONGO_DB || vendor == DatabaseVendor.HBASE || vendor == DatabaseVendor.JPA_HIBERNATE || vendor == DatabaseVendor.JPA_ECLIPSE_LINK || vendor == DatabaseVendor.JPA_DATA_NUCLEUS || vendor == DatabaseVendor.JPA_OPEN_JPA) {
                        record = ProbeNode.ofType(frameId, objectName, probeType);
                    } else if (vendor == DatabaseVendor.CASSANDRA) {
                        record = ProbeNode.ofOperation(frameId, exceptionName, objectName);
                    } else if (category == ProbeCategory.DATABASE) {
                        record = ProbeNode.ofSql(frameId, objectName);
                    } else if (category == ProbeCategory.WEB) {
                        record = ProbeNode.ofType(frameId, objectName, ProbeType.jspType);
                    } else {
                        if (category != ProbeCategory.JNDI) {
                            throw new UnexpectedValueException(category);
                        }

                        record = ProbeNode.ofType(frameId, objectName, ProbeType.jndiType);
                    }

                    indexMap.put(profileKey, record);
                    // Only the all-threads node goes into the category list, so each key appears
                    // there once rather than once per thread.
                    if (addToLists != 0 && isAllThreads) {
                        recordsOf(category).add(record);
                    }

                    // A node is added to the buckets once, when it is created; later rows only
                    // update its counters.
                    jeeSamples.addRecord(profileThreadId, frameId, record);
                }

                // sumValue totals the truncated durations and maxValue counts the rows. hidden
                // takes the value from the latest row.
                record.sumValue += durationSec;
                ++record.maxValue;
                record.hidden = excluded;
                // Keeps the id and duration of the longest row seen so far. A count of 0 means
                // nothing has been stored yet.
                if (record.count == 0 || duration > record.lastValue) {
                    record.count = recordId;
                    record.lastValue = duration;
                }
            }
        }

    }

    @NotNull
    private IntCollection selectColumns(@NotNull SampleFilter filter, @NotNull String[] recordNames) {
        HashSet<EventTable> tables = new HashSet<>();
        for (String recordName : recordNames) {
            EventTable table = this.index.findTableByName(recordName);
            if (table != null) {
                tables.add(table);
            }
        }

        IntCollection recordsSet = new IntCollection();
        IntLongMap lastStartTimeSet = new IntLongMap();
        for (int compoundId : this.index.sortedRowIds) {
            int recId = this.index.rowToTableId.at(compoundId);
            EventTable rec = this.index.findTable(recId);
            if (rec != null && tables.contains(rec)) {
                int threadId = rec.getPrimaryValue(recId);
                long startTime = rec.getStartTime(recId);
                long endTime = rec.getEndTime(recId);
                if (!rec.isOpenEnded(recId) && filter.containsSample(startTime, threadId) && filter.containsSample(endTime, threadId)) {
                    long lastStartTime = lastStartTimeSet.get(threadId);
                    if (startTime < lastStartTime) {
                        continue;
                    }

                    lastStartTimeSet.put(threadId, endTime);
                    recordsSet.add(recId);
                }
            }
        }

        if (recordsSet == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return recordsSet;
        }
    }

    /**
     * Key for the overlap check, where depth holds the thread id. equals and hashCode cover all
     * three fields, so separately built keys with equal fields find the same entry.
     */
    public static final class RecordKey {
        public final int depth;
        @NotNull
        public final String name;
        @NotNull
        public final ProbeType kind;

        public RecordKey(int depth, @NotNull String name, @NotNull ProbeType kind) {
            this.depth = depth;
            this.name = name;
            this.kind = kind;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                RecordKey heartKey = (RecordKey) o;
                if (this.depth != heartKey.depth) {
                    return false;
                } else if (!this.name.equals(heartKey.name)) {
                    return false;
                } else {
                    return this.kind.equals(heartKey.kind);
                }
            } else {
                return false;
            }
        }

        public int hashCode() {
            return Utils.hashOfTriple(this.depth, this.name.hashCode(), this.kind.hashCode());
        }
    }

    /**
     * Returns the same live list as recordsOf.
     */
    @NotNull
    public ArrayList<ProbeNode> getNodes(@NotNull ProbeCategory category) { return recordsOf(category); }

    @NotNull
    public ArrayList<ProbeNode> findNodes(@NotNull ProbeCategory category) { return recordsOf(category); }
}
