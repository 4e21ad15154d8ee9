/*
 * Holds the tables of one loaded snapshot and answers queries that combine them. The first
 * constructor builds empty tables in dependency order: strings feed the method and thread tables,
 * methods feed code points, code points feed the frame table, and the thread frame table feeds the
 * counter index. The second constructor builds each table from a source snapshot's table. After
 * loading, postLoad links code points to their frame id ranges, marks recursive frames in visited,
 * finishes the thread frame table and rebuilds the counter index. Profiling intervals come from
 * several table protos, with the database meta uptime as the fallback end of an open interval.
 */
package com.alvero.graph;

import com.google.protobuf.ProtocolStringList;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.protocol.generated.AllocInfoTableProto;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingTableProto;
import com.alvero.protocol.generated.DatabaseMetaTableProto;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.MonitorTableProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.alloc.HeapFormat;
import com.alvero.ak.allocation.ValueFormatter2;
import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import com.alvero.reference.ClassResolver;
import com.alvero.ui.ColumnModel;
import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SnapshotData {
    @NotNull
    private final CounterDefinitionTable counterDefinitions;
    @NotNull
    private final ProfilingModeTable profilingModes;
    /**
     * One CounterTable per counter id, grown on demand by getThread; the copy constructor copies
     * each entry through CounterTable's copy constructor.
     */
    @NotNull
    private final ArrayList<CounterTable> threads;
    @NotNull
    private final ThreadProfilingTable threadProfiling;
    @NotNull
    private final PropertyTable properties;
    @NotNull
    private final StringTable strings;
    @NotNull
    private final MonitorTable monitors;
    @NotNull
    private final SnapshotTable snapshotTable;
    @NotNull
    private final GenerationTable generations;
    @NotNull
    private final ExceptionTableStore exceptionTable;
    @NotNull
    private final CallCountTable callCounts;
    @NotNull
    private final AllocPointTable allocPoints;
    @NotNull
    private final InstanceCountTable instanceCounts;
    @NotNull
    private final AllocInfoTable allocInfo;
    @NotNull
    private final AllocObjectCountTable checkTable;
    @NotNull
    private final ThreadFrameTable objectInfoTable;
    @NotNull
    private final CpuProfilingTable cpuProfiling;
    @NotNull
    private final FrameTable references;
    @NotNull
    private final EventTableStore eventTable;
    @NotNull
    private final ThreadTable threadTable;
    @NotNull
    private final MethodTable classes;
    @NotNull
    private final ArrayTable arrayTable;
    @NotNull
    private final EmptyTable databaseMeta;
    @NotNull
    private final CodePointTable codePoints;
    /**
     * Fixed at construction; a copy takes the source's values.
     */
    private final boolean hasCpuData;
    private final boolean hasAllocData;
    /**
     * Null until setDumpInfo runs or a copy takes the source's value; every format and validity
     * check below returns false while it is null.
     */
    @Nullable
    private SnapshotFiles dumpInfo;
    /**
     * Set true in both constructors, the copy then taking the source's value; isCpuDataAvailable
     * reports false while this is false.
     */
    boolean initialized;
    /**
     * Whether the CPU records carry sample counts; without them the call tree times give a node
     * with time at least one sample.
     */
    public boolean withSampleCounts;
    /**
     * The same pool object is used by every copy made from this snapshot; createMarker draws its
     * markers from it.
     */
    @NotNull
    private final IntArrayPool dataSource;
    @NotNull
    private final ColumnModel options;
    @NotNull
    private final ClassResolver progressListener;
    /**
     * Frame ids whose class already occurs on an ancestor frame, filled by markReachable and read
     * through isReferenceMarked.
     */
    @NotNull
    final IntBitSet visited;
    /**
     * Counter index over objectInfoTable; it is rebuilt at the end of postLoad, after that table
     * has finished loading.
     */
    @NotNull
    private final FrameIndex counterTable;
    @NotNull
    private final ThreadAllocStats threadAllocStats;
    /**
     * Shared by reference with snapshots copied from this one.
     */
    @NotNull
    private final AllocStats allocStats;

    /**
     * The order of assignments matters because MethodTable, CodePointTable, FrameTable,
     * ThreadTable, ThreadProfilingTable and FrameIndex receive tables assigned earlier, and
     * reading one of those fields before its assignment would pass null. dumpInfo starts null and
     * withSampleCounts false.
     */
    public SnapshotData(boolean hasCpuData, boolean hasAllocData, @NotNull ColumnModel options, @NotNull ClassResolver progressListener, @NotNull IntArrayPool dataSource) {
        this.initialized = true;
        this.options = options;
        this.progressListener = progressListener;
        this.databaseMeta = new EmptyTable();
        this.profilingModes = new ProfilingModeTable();
        this.properties = new PropertyTable();
        this.snapshotTable = new SnapshotTable();
        this.strings = new StringTable();
        this.counterDefinitions = new CounterDefinitionTable();
        this.classes = new MethodTable(this.strings, this.options, this.progressListener);
        this.callCounts = new CallCountTable();
        this.codePoints = new CodePointTable(this.classes);
        this.references = new FrameTable(this.codePoints, this.progressListener);
        this.threadTable = new ThreadTable(this.strings);
        this.threadProfiling = new ThreadProfilingTable(this.references);
        this.objectInfoTable = new ThreadFrameTable();
        this.eventTable = new EventTableStore();
        this.arrayTable = new ArrayTable();
        this.cpuProfiling = new CpuProfilingTable();
        this.allocInfo = new AllocInfoTable();
        this.allocPoints = new AllocPointTable();
        this.checkTable = new AllocObjectCountTable();
        this.exceptionTable = new ExceptionTableStore();
        this.monitors = new MonitorTable();
        this.generations = new GenerationTable();
        this.instanceCounts = new InstanceCountTable();
        this.hasCpuData = hasCpuData;
        this.hasAllocData = hasAllocData;
        this.dataSource = dataSource;
        this.counterTable = new FrameIndex(this.objectInfoTable);
        this.threads = new ArrayList<>();
        this.visited = new IntBitSet();
        this.allocStats = new AllocStats();
        this.threadAllocStats = new ThreadAllocStats();
    }

    /**
     * Builds each table from the matching table of source, linking the new tables to each other in
     * the same order as the first constructor. dumpInfo, dataSource and allocStats refer to the
     * same objects as in source, threadAllocStats is a new instance, and the counter index is
     * built over the new thread frame table.
     */
    public SnapshotData(@NotNull SnapshotData source, @NotNull ColumnModel options, @NotNull ClassResolver progressListener) {
        this.initialized = true;
        this.options = options;
        this.progressListener = progressListener;
        this.databaseMeta = new EmptyTable(source.databaseMeta);
        this.profilingModes = new ProfilingModeTable(source.profilingModes);
        this.properties = new PropertyTable(source.properties);
        this.snapshotTable = new SnapshotTable(source.snapshotTable);
        this.strings = new StringTable(source.strings);
        this.counterDefinitions = new CounterDefinitionTable(source.counterDefinitions);
        this.classes = new MethodTable(source.classes, this.strings, this.options, this.progressListener);
        this.callCounts = new CallCountTable(source.callCounts);
        this.codePoints = new CodePointTable(source.codePoints, this.classes);
        this.references = new FrameTable(source.references, this.codePoints, this.progressListener);
        this.threadTable = new ThreadTable(source.threadTable, this.strings);
        this.threadProfiling = new ThreadProfilingTable(source.threadProfiling, this.references);
        this.objectInfoTable = new ThreadFrameTable(source.objectInfoTable);
        this.eventTable = new EventTableStore(source.eventTable);
        this.arrayTable = new ArrayTable(source.arrayTable);
        this.cpuProfiling = new CpuProfilingTable(source.cpuProfiling);
        this.allocInfo = new AllocInfoTable(source.allocInfo);
        this.allocPoints = new AllocPointTable(source.allocPoints);
        this.checkTable = new AllocObjectCountTable(source.checkTable);
        this.exceptionTable = new ExceptionTableStore(source.exceptionTable);
        this.monitors = new MonitorTable(source.monitors);
        this.generations = new GenerationTable(source.generations);
        this.instanceCounts = new InstanceCountTable(source.instanceCounts);
        this.hasCpuData = source.hasCpuData;
        this.hasAllocData = source.hasAllocData;
        this.dumpInfo = source.dumpInfo;
        this.withSampleCounts = source.withSampleCounts;
        this.dataSource = source.dataSource;
        this.initialized = source.initialized;
        this.counterTable = new FrameIndex(this.objectInfoTable);
        this.visited = new IntBitSet(source.visited.size());
        this.threads = new ArrayList<>();
        for (CounterTable ti : source.threads) {
            this.threads.add(new CounterTable(ti));
        }
        this.threadAllocStats = new ThreadAllocStats();
        // Shared with source rather than rebuilt, so changes to these allocation totals are seen
        // through both snapshots.
        this.allocStats = source.allocStats;
    }

    /**
     * The steps run in a fixed order. The listener is registered first, so each definition passed
     * to it grows threads up to that definition's id. Code points then get their frame id ranges
     * and recursive frames are marked. The counter index is rebuilt only after the thread frame
     * table has finished loading, since it indexes that table.
     */
    public void postLoad() {
        this.counterDefinitions.addListener((ix, ci) -> {
            // Only the id of the record is used; getThread is called for its growing side effect
            // and its result is dropped.
            this.getThread(((com.alvero.protocol.generated.CounterDefinitionRecordProto) ci).getId());
        });
        this.linkMonitors();
        this.markReachable();
        this.getThreadFrameTable().finishLoading();
        this.counterTable.rebuild();
    }

    /**
     * Grows threads with empty CounterTables until index is valid, so with two entries
     * getThread(4) appends three, at indices 2, 3 and 4, and returns the last. A negative index
     * reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    @NotNull
    public CounterTable getThread(int index) {
        while (this.threads.size() <= index) {
            this.threads.add(new CounterTable());
        }
        CounterTable ti = this.threads.get(index);
        if (ti == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ti;
        }
    }

    /**
     * Returns the backing list, not a copy, so a caller holding it sees later growth made by
     * getThread.
     */
    @NotNull
    public List<? extends CounterTable> getThreadList() {
        ArrayList<CounterTable> ts = this.threads;
        if (ts == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ts;
        }
    }

    /**
     * This and the getters like it throw IllegalStateException only for a null field; both
     * constructors assign an object to each of these final fields.
     */
    @NotNull
    public MethodTable getClassTable() {
        MethodTable dtt = this.classes;
        if (dtt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return dtt;
        }
    }

    @NotNull
    public EventTableStore getEventTableStore() {
        EventTableStore ett = this.eventTable;
        if (ett == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ett;
        }
    }

    @NotNull
    public ArrayTable getTimelineTable() {
        ArrayTable tt = this.arrayTable;
        if (tt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return tt;
        }
    }

    @NotNull
    public EmptyTable getDatabaseMetaTable() {
        EmptyTable dmt = this.databaseMeta;
        if (dmt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return dmt;
        }
    }

    @NotNull
    public ProfilingModeTable getProfilingModeTable() {
        ProfilingModeTable pm = this.profilingModes;
        if (pm == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return pm;
        }
    }

    @NotNull
    public CodePointTable getCodePointTable() {
        CodePointTable cpt = this.codePoints;
        if (cpt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return cpt;
        }
    }

    @NotNull
    public ThreadFrameTable getThreadFrameTable() {
        ThreadFrameTable oit = this.objectInfoTable;
        if (oit == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return oit;
        }
    }

    @NotNull
    public CpuProfilingTable getCpuProfilingTable() {
        CpuProfilingTable cpt = this.cpuProfiling;
        if (cpt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return cpt;
        }
    }

    @NotNull
    public FrameTable getReferenceTable() {
        FrameTable rt = this.references;
        if (rt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return rt;
        }
    }

    @NotNull
    public PropertyTable getPropertyTable() {
        PropertyTable pt = this.properties;
        if (pt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return pt;
        }
    }

    @NotNull
    public CounterDefinitionTable getCounterDefinitionTable() {
        CounterDefinitionTable cdt = this.counterDefinitions;
        if (cdt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return cdt;
        }
    }

    /**
     * Unlike getThread this never grows the list; an index at or past its size throws
     * IndexOutOfBoundsException.
     */
    @NotNull
    public CounterTable getThreadAt(int index) {
        CounterTable ti = this.threads.get(index);
        if (ti == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ti;
        }
    }

    @NotNull
    public ThreadProfilingTable getThreadProfilingTable() {
        ThreadProfilingTable ttt = this.threadProfiling;
        if (ttt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ttt;
        }
    }

    @NotNull
    public StringTable getStringTable() {
        StringTable st = this.strings;
        if (st == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return st;
        }
    }

    @NotNull
    public MonitorTable getMonitorTable() {
        MonitorTable mt = this.monitors;
        if (mt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return mt;
        }
    }

    @NotNull
    public SnapshotTable getSnapshotTable() {
        SnapshotTable st = this.snapshotTable;
        if (st == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return st;
        }
    }

    @NotNull
    public GenerationTable getGenerationTable() {
        GenerationTable gt = this.generations;
        if (gt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return gt;
        }
    }

    @NotNull
    public ExceptionTableStore getExceptionTable() {
        ExceptionTableStore ett = this.exceptionTable;
        if (ett == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ett;
        }
    }

    @NotNull
    public CallCountTable getCallCountTable() {
        CallCountTable dt = this.callCounts;
        if (dt == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return dt;
        }
    }

    @NotNull
    public AllocPointTable getAllocPointTable() {
        AllocPointTable gct = this.allocPoints;
        if (gct == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return gct;
        }
    }

    @NotNull
    public InstanceCountTable getInstanceCountTable() {
        InstanceCountTable t = this.instanceCounts;
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return t;
        }
    }

    @NotNull
    public AllocInfoTable getAllocInfoTable() {
        AllocInfoTable at = this.allocInfo;
        if (at == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return at;
        }
    }

    @NotNull
    public AllocObjectCountTable getAllocObjectCountTable() {
        AllocObjectCountTable ct = this.checkTable;
        if (ct == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ct;
        }
    }

    @NotNull
    public ThreadTable getThreadEntries() {
        ThreadTable tet = this.threadTable;
        if (tet == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return tet;
        }
    }

    /**
     * True for frames that markReachable marked, that is, frames whose class also belongs to some
     * ancestor on the path from frame 0.
     */
    public boolean isReferenceMarked(int index) {
        return this.visited.get(index);
    }

    @NotNull
    public FrameIndex getCounterTable() {
        FrameIndex ct = this.counterTable;
        if (ct == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ct;
        }
    }

    /**
     * Reads from counterTable, so the result reflects the index as of its last rebuild in
     * postLoad.
     */
    public int getCounterValue(int objectId, int counterId) {
        return this.counterTable.getValue(objectId, counterId, false);
    }

    public int getCounterDelta(int objectId, int counterId) {
        return this.counterTable.getDelta(objectId, counterId);
    }

    @NotNull
    public CpuProfilingMode getCpuMode() {
        CpuProfilingMode val = this.profilingModes.getTableProto().getCpuMode();
        if (val == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return val;
        }
    }

    /**
     * Measures the monitor profiling interval. It is zero when no positive start was recorded, and
     * an end at or before the start counts as still open and is replaced by the uptime. With start
     * 2,000, end 0 and uptime 10,000 it returns 8,000 ns.
     */
    public long getMonitorDurationNs() {
        MonitorTableProto m = this.monitors.getTableProto();
        long start = m.getMonitorProfilingStartNs();
        if (start > 0L) {
            long end = m.getMonitorProfilingEndNs();
            if (end <= start) {
                end = this.getUptimeNs();
            }

            return end - start;
        } else {
            return 0L;
        }
    }

    /**
     * CPU data is reported for a AlveRo HPROF dump even when hasCpuData is false, but never
     * before the snapshot is initialized.
     */
    public boolean isCpuDataAvailable() {
        return this.initialized && (this.hasCpuData || this.isAlveRoHprof());
    }

    public boolean isCpuTracing() {
        return this.getCpuMode() == CpuProfilingMode.CPU_MODE_TRACING || this.isCpuAllocating();
    }

    /**
     * Needs both a sampling mode, as CpuProfilingModes.isSampling judges it, and available CPU
     * data, so an uninitialized snapshot never counts.
     */
    public boolean isCpuAllocating() {
        return CpuProfilingModes.isSampling(this.getCpuMode()) && this.isCpuDataAvailable();
    }

    public long getVmStartTimeMs() {
        PropertyTableProto p = this.properties.getTableProto();
        return p.getVmStartTimeMs();
    }

    /**
     * Integer division truncates, so an uptime of 2,999,999 ns gives 2 ms.
     */
    public long getUptimeMs() {
        return this.getUptimeNs() / 1000000L;
    }

    @NotNull
    public List<? extends String> getGarbageCollectorNames() {
        PropertyTableProto p = this.properties.getTableProto();
        ProtocolStringList names = p.getGarbageCollectorNameList();
        if (names == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return names;
        }
    }

    public long getCpuProfilingStartNs() {
        CpuProfilingTableProto c = (CpuProfilingTableProto) this.cpuProfiling.getTableProto();
        return c.getCpuProfilingStartNs();
    }

    /**
     * A zero or negative end is taken as not stopped, and the uptime stands in; unlike
     * getMonitorDurationNs, a positive end before the start is returned as it is.
     */
    public long getCpuProfilingEndNs() {
        CpuProfilingTableProto c = (CpuProfilingTableProto) this.cpuProfiling.getTableProto();
        long end = c.getCpuProfilingEndNs();
        return end > 0L ? end : this.getUptimeNs();
    }

    /**
     * Counts records in the frame table, including frame 0; createMarker sizes its marker by this
     * count.
     */
    public int getObjectCount() {
        return this.references.getRecordCount();
    }

    /**
     * The thread frame table packs size and tag into one long per index; getObjectSize takes its
     * Keys.highInt part and getObjectTag its Keys.lowInt part.
     */
    public int getObjectSize(int index) {
        long v = this.objectInfoTable.getInfo(index);
        return Keys.highInt(v);
    }

    public int getObjectTag(int index) {
        long v = this.objectInfoTable.getInfo(index);
        return Keys.lowInt(v);
    }

    /**
     * Falls back to a generated name, so index 17 with no string gives "unknown_17"; the result is
     * never null.
     */
    @NotNull
    public String getStringOrDefault(int stringIndex) {
        String s = this.getString(stringIndex);
        if (s == null) {
            s = "unknown_" + stringIndex;
        }

        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return s;
        }
    }

    @Nullable
    public String getString(int stringIndex) {
        // A negative index is reported through Checks.assertionFailed, and the lookup still runs
        // if that call returns.
        if (stringIndex < 0) {
            Checks.assertionFailed();
        }

        return (String) this.strings.findRecord(stringIndex);
    }

    public int indexOfString(@Nullable String str) {
        // A null string maps to index 0 without touching the string table; any other string is
        // interned with the flag set to true.
        return str != null ? this.indexOfStringRequired(str) : 0;
    }

    public int indexOfStringRequired(@NotNull String s) {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return this.indexOfStringMatching(s, true);
        }
    }

    public int indexOfStringMatching(@NotNull String s, boolean intern) {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // StringTable.intern receives both the string and the flag and yields the index
            // returned here.
            return this.strings.intern(s, intern);
        }
    }

    /**
     * Builds "#index: description" from the generation record, so index 3 with description "after
     * GC" gives "#3: after GC".
     */
    @NotNull
    public String describeGeneration(int index) {
        StringBuilder sb = new StringBuilder(64);
        sb.append('#');
        sb.append(index);
        sb.append(": ");
        sb.append(((GenerationRecordProto) this.generations.getRecord(index)).getDescription());
        String description = sb.toString();
        if (description == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return description;
        }
    }

    /**
     * Formats the span from the previous generation's timestamp to this one's, both passed through
     * ValueFormatter2.formatSeconds. Generation 1 starts at 0 and does not read record 0, while
     * for i = 3 the range runs from record 2's timestamp to record 3's.
     */
    @NotNull
    public String describeGenerationRange(int i) {
        StringBuilder sb = new StringBuilder();
        long prevTimestamp;
        if (i == 1) {
            prevTimestamp = 0L;
        } else {
            prevTimestamp = ((GenerationRecordProto) this.generations.getRecord(i - 1)).getTimestampMs();
        }

        sb.append(ValueFormatter2.formatSeconds(prevTimestamp));
        sb.append(" - ");
        sb.append(ValueFormatter2.formatSeconds(((GenerationRecordProto) this.generations.getRecord(i)).getTimestampMs()));
        String range = sb.toString();
        if (range == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return range;
        }
    }

    /**
     * Serves as the fallback end of an open interval in getMonitorDurationNs, getCpuProfilingEndNs
     * and getAllocationDurationSec, and as the base of getUptimeMs.
     */
    public long getUptimeNs() {
        return this.databaseMeta.getTableProto().getUptimeNs();
    }

    @NotNull
    public ClassResolver getProgressListener() {
        ClassResolver pl = this.progressListener;
        if (pl == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return pl;
        }
    }

    /**
     * Sizes the marker by the frame record count so any frame id fits; its storage comes from
     * dataSource.
     */
    @NotNull
    public PooledBitMarker createMarker() {
        PooledBitMarker marker = PooledBitMarker.create(this.dataSource, this.getObjectCount());
        if (marker == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return marker;
        }
    }

    @NotNull
    public ColumnModel getOptions() {
        ColumnModel opts = this.options;
        if (opts == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return opts;
        }
    }

    /**
     * Package-private, so only code in this package can attach the dump description that the
     * format checks below read.
     */
    void setDumpInfo(@NotNull SnapshotFiles dumpInfo) {
        if (dumpInfo == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.dumpInfo = dumpInfo;
        }
    }

    @Nullable
    public SnapshotFiles getDumpInfo() {
        return this.dumpInfo;
    }

    public boolean hasCpuData() {
        return this.hasCpuData;
    }

    public boolean hasAllocData() {
        return this.hasAllocData;
    }

    /**
     * Each of these format and validity checks returns false while dumpInfo is null.
     */
    public boolean isTruncated() {
        return this.dumpInfo != null && this.dumpInfo.isTruncated();
    }

    public boolean isAlveRoHprof() {
        return this.dumpInfo != null && this.dumpInfo.format == HeapFormat.HPROF_ALVERO;
    }

    public boolean isJfr() {
        return this.dumpInfo != null && this.dumpInfo.format == HeapFormat.JFR;
    }

    public boolean isPhd() {
        return this.dumpInfo != null && this.dumpInfo.format == HeapFormat.PHD;
    }

    public boolean isHprofVanilla() {
        return this.dumpInfo != null && this.dumpInfo.format == HeapFormat.HPROF_VANILLA;
    }

    public boolean isDumpValid() {
        return this.dumpInfo != null && this.dumpInfo.isDumpValid();
    }

    @NotNull
    public AllocationProfilingMode getAllocMode() {
        AllocationProfilingMode mode = this.profilingModes.getTableProto().getAllocMode();
        if (mode == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return mode;
        }
    }

    /**
     * Works like getMonitorDurationNs but in whole seconds: a start of 1,500,000,000 ns and an end
     * of 4,200,000,000 ns give 2,700,000,000 ns, truncated to 2 s. An end at or before the start
     * is replaced by the uptime.
     */
    public long getAllocationDurationSec() {
        AllocInfoTableProto ai = (AllocInfoTableProto) this.getAllocInfoTable().getTableProto();
        long allocationProfilingStartNs = ai.getAllocationProfilingStartNs();
        if (allocationProfilingStartNs > 0L) {
            long end = ai.getAllocationProfilingEndNs();
            if (end <= allocationProfilingStartNs) {
                end = this.getUptimeNs();
            }

            return (end - allocationProfilingStartNs) / 1000000000L;
        } else {
            return 0L;
        }
    }

    /**
     * Gives each code point the range of frame ids that use it. Ids run in increasing order from
     * 1, so the first one seen fills firstIndex while it is still -1, and lastIndex keeps the
     * largest. Frames 2, 5 and 9 on the same code point yield first 2 and last 9; frame 0 is
     * skipped.
     */
    private void linkMonitors() {
        int objectId = 1;

        for (int count = this.getObjectCount(); objectId < count; ++objectId) {
            Method cp = this.references.getCodePoint(objectId);
            if (cp.getFirstIndex() == -1) {
                cp.setFirstIndex(objectId);
            }

            if (objectId > cp.getLastIndex()) {
                cp.setLastIndex(objectId);
            }
        }
    }

    /**
     * Walks the frame tree depth-first from frame 0 and marks in visited each frame whose class
     * also appears on an ancestor frame. depth counts, per class id, the frames of that class on
     * the current path: entering a frame adds one after the check, and leaving it subtracts one.
     * On a path 0, 4 (class 7), 9 (class 3), 12 (class 7), frame 12 sees a count of 1 for class 7
     * and is marked.
     */
    private void markReachable() {
        MethodTable tt = this.getClassTable();
        FrameTable frames = this.getReferenceTable();
        IntIntMap depth = new IntIntMap(tt.getRecordCount(), 1.0F);
        IntBuffer stack = new IntBuffer();
        stack.add(0);

        // depth-first walk; -1 marks the point where a frame's children end
        while (!stack.isEmpty()) {
            // A frame stays on the stack under the -1 pushed when it was entered, so a -1 on top
            // means all its children are done and the frame just below it is the one being left.
            int top = stack.get(stack.size() - 1);
            int classId;
            if (top == -1) {
                stack.removeAt(stack.size() - 1);
                classId = stack.removeAt(stack.size() - 1);
                // Frame 0 never raised a class count on entry, so none is lowered for it; classId
                // holds a frame id at this point.
                if (classId != 0) {
                    int cid = frames.getClassIdOf(classId);
                    depth.add(cid, -1);
                }
            } else if (top == 0) {
                // The start frame only pushes its marker and children; its own class is never
                // counted.
                stack.add(-1);

                for (int sub = frames.firstChildOf(0); sub != -1; sub = frames.nextSiblingOf(sub)) {
                    stack.add(sub);
                }
            } else {
                classId = frames.getClassIdOf(top);
                // The count is read before it is raised, so a frame is never matched against its
                // own class, only against an ancestor's.
                if (depth.get(classId) > 0) {
                    this.visited.set(top);
                }

                depth.add(classId, 1);
                stack.add(-1);

                // Children are pushed in sibling order and taken from the top, last first, which
                // changes the visit order but not which frames are marked.
                for (int sub = frames.firstChildOf(top); sub != -1; sub = frames.nextSiblingOf(sub)) {
                    stack.add(sub);
                }
            }
        }
    }

    @NotNull
    public ThreadAllocStats getThreadAllocStats() {
        ThreadAllocStats stats = this.threadAllocStats;
        if (stats == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return stats;
        }
    }

    @NotNull
    public AllocStats getAllocStats() {
        AllocStats stats = this.allocStats;
        if (stats == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return stats;
        }
    }

    // Names under which ProfilingContext and the loaders call the getters above.
    @NotNull public MethodTable getCallTree() { return getClassTable(); }
    @NotNull public EventTableStore getThreads() { return getEventTableStore(); }
    @NotNull public ArrayTable getMonitors() { return getTimelineTable(); }
    @NotNull public ProfilingModeTable getAllocations() { return getProfilingModeTable(); }
    @NotNull public EmptyTable getHeap() { return getDatabaseMetaTable(); }
    @NotNull public CodePointTable getClasses() { return getCodePointTable(); }
    @NotNull public ThreadFrameTable getObjects() { return getThreadFrameTable(); }
    @NotNull public CpuProfilingTable getProbes() { return getCpuProfilingTable(); }
    @NotNull public FrameTable getFrameTable() { return getReferenceTable(); }
    @NotNull public PropertyTable getCpuSamples() { return getPropertyTable(); }

    @NotNull public PropertyTable getProperties() { return getPropertyTable(); }
    @NotNull public CounterDefinitionTable getSnapshots() { return getCounterDefinitionTable(); }
    @NotNull public CounterTable getCounter(int index) { return getThreadAt(index); }
    @NotNull public ThreadProfilingTable getThreadProfiling() { return getThreadProfilingTable(); }
    @NotNull public ThreadAllocStats getLinkTable() { return getThreadAllocStats(); }
    @NotNull public CpuProfilingMode getCpuProfilingMode() { return getCpuMode(); }
    @NotNull public AllocationProfilingMode getAllocationProfilingMode() { return getAllocMode(); }
    public boolean isRecording() { return isCpuDataAvailable(); }
    public boolean isPaused() { return isCpuTracing(); }
    public long getStartTime() { return getVmStartTimeMs(); }
    public int intern(@NotNull String s, boolean intern) { return indexOfStringMatching(s, intern); }
    @NotNull public ClassResolver getClock() { return getProgressListener(); }
    @NotNull public ColumnModel getAgentMode() { return getOptions(); }
    public boolean isDisposed() { return hasCpuData(); }
    public boolean isReady() { return hasAllocData(); }

    @Nullable public SnapshotFiles getSnapshotFiles() { return getDumpInfo(); }

    @NotNull public EventTableStore getEventTablesTable() { return getEventTableStore(); }
    @NotNull public ThreadTable getThreadRecordTable() { return getThreadEntries(); }

    // Database.dbStats lists the frame, snapshot, thread, thread frame and thread profiling tables
    // under these names.
    @NotNull public FrameTable getFieldTable() { return getReferenceTable(); }
    @NotNull public SnapshotTable getLoaderTable() { return getSnapshotTable(); }
    @NotNull public ThreadTable getObjectTable() { return getThreadEntries(); }
    @NotNull public ThreadFrameTable getSymbolTable() { return getThreadFrameTable(); }
    @NotNull public ThreadProfilingTable getMarkerTable() { return getThreadProfilingTable(); }

    // ProfilingContext.reset has the allocation totals recomputed under this name once loaded.
    @NotNull public ThreadAllocStats getLoadListeners() { return getThreadAllocStats(); }

    // The heap helpers walk the frame tree as a graph of nodes.
    @NotNull public FrameTable getGraph() { return getReferenceTable(); }
    public int getNodeCount() { return getObjectCount(); }

    /** The deobfuscating resolver, under the names the renderers and string columns use. */
    @NotNull public ClassResolver getFormatter() { return getProgressListener(); }
    @NotNull public ClassResolver getStringConverter() { return getProgressListener(); }
}
