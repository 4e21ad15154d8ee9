/*
 * Holds the tables of one loaded profiling snapshot and the queries that combine them. The first
 * constructor builds empty tables wired together, with one StringTable shared by the tables that
 * hold names and the code point, frame and thread-profiling tables chained on the method table;
 * the second builds each table from another instance's. After loading, finishLoading runs once: it
 * creates counter nodes as definitions are reported, widens method ranges, marks nodes whose
 * method already appears higher on their path, calls removeMarked on the thread-frame table and
 * builds the node index. Snapshot format checks read snapshotInfo, which stays null until
 * setDataFile.
 */
package com.alvero.snapshot;

import app.hash.FrameStack;
import app.hash.IntCollection;
import app.hash.IntList;

import com.alvero.InstantUtils;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ObfuscationMapper;
import com.alvero.protocol.generated.AllocInfoTableProto;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.MonitorTableProto;
import com.alvero.graph.PropertyTable;
import com.alvero.allocation.StorageFormat;
import com.alvero.marker.ArrayPool;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.MethodMatcher;
import com.alvero.ae.statistics.TimeLabels;

import java.util.ArrayList;
import java.util.List;

public final class ProfileData {

    @NotNull
    private final DatabaseType config;

    @NotNull
    private final CounterDefinitionTable counterDefinitions;
    @NotNull
    private final ProfilingModeTable profilingModes;
    /**
     * One CounterTable per counter definition id, indexed by that id; getOrCreateNode grows it on
     * demand.
     */
    @NotNull
    private final ArrayList<CounterTable> nodes;
    @NotNull
    private final ThreadProfilingTable threadProfiling;
    @NotNull
    private final PropertyTable properties;
    @NotNull
    private final StringTable strings;
    @NotNull
    private final MonitorTable monitors;
    @NotNull
    private final GenerationTable generations;
    @NotNull
    private final ExceptionTable exceptionTable;
    @NotNull
    private final CallCountingTable callCounting;
    @NotNull
    private final ClassAndMethodTable classAndMethods;
    @NotNull
    private final ObjectCountingTable objectCounting;
    @NotNull
    private final InstanceCountTable instanceCounts;
    @NotNull
    private final AllocInfoTable allocInfo;
    @NotNull
    private final ThreadFrameTable threadFrameTable;
    @NotNull
    private final CpuProfilingTable cpuProfile;
    @NotNull
    private final FrameTable frameTable;
    @NotNull
    private final EventTablesTable eventTables;
    @NotNull
    private final ThreadTable threadTable;
    @NotNull
    private final DeadlockTable deadlocks;
    @NotNull
    private final MethodTable methodTable;
    @NotNull
    private final EventStorage eventStorage;
    @NotNull
    private final EmptyTable metaTable;
    @NotNull
    private final CodePointTable codePoints;

    /**
     * Null until setDataFile; while null every format check below answers false.
     */
    @Nullable
    private SnapshotInfo snapshotInfo;

    /**
     * Package-visible; ANDed into isLive, so a disconnected instance is never live whatever the
     * config says.
     */
    boolean connected;

    @NotNull
    private final ArrayPool agentOptions;
    @NotNull
    private final MethodMatcher clock;
    @NotNull
    private final ObfuscationMapper environment;

    /**
     * Node ids that markNodeRetention found with their method already on the path from the root;
     * read through isVisited.
     */
    @NotNull
    final IntCollection visited;
    @NotNull
    private final FrameIndex nodeIndex;
    @NotNull
    private final AllocationTotals diagnostics;

    /**
     * Construction order follows the dependencies: strings exists before the tables that take it,
     * methodTable before codePoints, codePoints before frameTable, frameTable before
     * threadProfiling, and threadFrameTable and threadTable before nodeIndex.
     */
    public ProfileData(@NotNull DatabaseType config, @NotNull MethodMatcher clock,
                       @NotNull ObfuscationMapper environment, @NotNull ArrayPool agentOptions) {
        this.connected = true;
        this.config = config;
        this.clock = clock;
        this.environment = environment;
        this.metaTable = new EmptyTable();
        this.profilingModes = new ProfilingModeTable();
        this.properties = new PropertyTable();
        this.strings = new StringTable();
        this.counterDefinitions = new CounterDefinitionTable();
        this.methodTable = new MethodTable(strings, this.clock, this.environment);
        this.callCounting = new CallCountingTable();
        this.classAndMethods = new ClassAndMethodTable();
        this.objectCounting = new ObjectCountingTable();
        this.codePoints = new CodePointTable(methodTable);
        this.frameTable = new FrameTable(codePoints, this.environment);
        this.threadTable = new ThreadTable(strings);
        this.deadlocks = new DeadlockTable(strings, this.environment);
        this.threadProfiling = new ThreadProfilingTable(frameTable);
        this.threadFrameTable = new ThreadFrameTable();
        this.eventTables = new EventTablesTable();
        this.eventStorage = new EventStorage();
        this.cpuProfile = new CpuProfilingTable();
        this.allocInfo = new AllocInfoTable();
        this.exceptionTable = new ExceptionTable(strings, this.environment);
        this.monitors = new MonitorTable(strings, this.environment);
        this.generations = new GenerationTable();
        this.instanceCounts = new InstanceCountTable(strings, this.environment);
        this.agentOptions = agentOptions;
        this.nodeIndex = new FrameIndex(threadFrameTable, threadTable);
        this.nodes = new ArrayList<>();
        this.visited = new IntCollection();
        this.diagnostics = new AllocationTotals();
    }

    /**
     * Each table is rebuilt from the source's and tied to this instance's own strings,
     * methodTable, codePoints and frameTable; config, snapshotInfo and agentOptions are shared
     * references.
     */
    public ProfileData(@NotNull ProfileData snapshot, @NotNull MethodMatcher clock, @NotNull ObfuscationMapper env) {
        this.connected = true;
        this.clock = clock;
        this.environment = env;

        this.metaTable = new EmptyTable(snapshot.metaTable);
        this.profilingModes = new ProfilingModeTable(snapshot.profilingModes);
        this.properties = new PropertyTable(snapshot.properties);
        this.strings = new StringTable(snapshot.strings);
        this.counterDefinitions = new CounterDefinitionTable(snapshot.counterDefinitions);
        this.methodTable = new MethodTable(snapshot.methodTable, strings, this.clock, this.environment);
        this.callCounting = new CallCountingTable(snapshot.callCounting);
        this.classAndMethods = new ClassAndMethodTable(snapshot.classAndMethods);
        this.objectCounting = new ObjectCountingTable(snapshot.objectCounting);
        this.codePoints = new CodePointTable(snapshot.codePoints, methodTable);
        this.frameTable = new FrameTable(snapshot.frameTable, codePoints, environment);
        this.threadTable = new ThreadTable(snapshot.threadTable, strings);
        this.deadlocks = new DeadlockTable(snapshot.deadlocks, strings, this.environment);
        this.threadProfiling = new ThreadProfilingTable(snapshot.threadProfiling, frameTable);
        this.threadFrameTable = new ThreadFrameTable(snapshot.threadFrameTable);
        this.eventTables = new EventTablesTable(snapshot.eventTables);
        this.eventStorage = new EventStorage(snapshot.eventStorage);
        this.cpuProfile = new CpuProfilingTable(snapshot.cpuProfile);
        this.allocInfo = new AllocInfoTable(snapshot.allocInfo);
        this.exceptionTable = new ExceptionTable(snapshot.exceptionTable, strings, this.environment);
        this.monitors = new MonitorTable(snapshot.monitors, strings, this.environment);
        this.generations = new GenerationTable(snapshot.generations);
        this.instanceCounts = new InstanceCountTable(snapshot.instanceCounts, strings, this.environment);
        this.config = snapshot.config;
        this.snapshotInfo = snapshot.snapshotInfo;
        this.agentOptions = snapshot.agentOptions;
        // Overrides the true assigned above, so the copy keeps the source's connected state.
        this.connected = snapshot.connected;
        // The node index is built over this instance's own tables, not taken from the source.
        this.nodeIndex = new FrameIndex(threadFrameTable, threadTable);
        // visited is constructed from only the source's size, and diagnostics is a new object
        // rather than the source's.
        this.visited = new IntCollection(snapshot.visited.size());
        this.nodes = new ArrayList<>();
        for (@NotNull final CounterTable info : snapshot.nodes) {
            nodes.add(new CounterTable(info));
        }
        this.diagnostics = new AllocationTotals();
    }

    /**
     * The listener creates a CounterTable for each definition id the table reports; index() runs
     * last, after removeMarked has pruned the thread-frame table.
     */
    public void finishLoading() {
        counterDefinitions.addListener((com.alvero.ae.statistics.SparseArray.IndexedConsumer<CounterDefinitionRecordProto>) (final int id, @NotNull final CounterDefinitionRecordProto it) -> {
            getOrCreateNode(it.getId());
        });

        fixMethodLines();
        markNodeRetention();

        getThreadFrameTable().removeMarked();
        nodeIndex.index();
    }

    @NotNull
    public CounterTable getOrCreateNode(final int nodeId) {
        // Pads with empty tables up to nodeId; with 2 nodes, id 4 adds three (ids 2, 3, 4). A
        // negative id skips the loop and nodes.get throws IndexOutOfBoundsException.
        while (nodes.size() <= nodeId) {
            nodes.add(new CounterTable());
        }
        return nodes.get(nodeId);
    }

    @NotNull
    public List<CounterTable> getNodes() {
        // Returns the list itself, so callers see nodes added later by getOrCreateNode.
        return nodes;
    }

    @NotNull
    public MethodTable getMethodTable() {
        return methodTable;
    }

    @NotNull
    public EventTablesTable getEventTablesTable() {
        return eventTables;
    }

    @NotNull
    public EventStorage getEventStorageTable() {
        return eventStorage;
    }

    @NotNull
    public EmptyTable getMetaTable() {
        return metaTable;
    }

    @NotNull
    public ProfilingModeTable getProfilingModeTable() {
        return profilingModes;
    }

    @NotNull
    public CodePointTable getCodePoints() {
        return codePoints;
    }

    @NotNull
    public ThreadFrameTable getThreadFrameTable() {
        return threadFrameTable;
    }

    @NotNull
    public CpuProfilingTable getCpuProfile() {
        return cpuProfile;
    }

    @NotNull
    public FrameTable getFrameTable() {
        return frameTable;
    }

    @NotNull
    public PropertyTable getProperties() {
        return properties;
    }

    @NotNull
    public CounterDefinitionTable getCounterDefinitionTable() {
        return counterDefinitions;
    }

    @NotNull
    public CounterTable getNodeNoCreate(final int nodeId) {
        // Unlike getOrCreateNode, an id at or past the end throws instead of growing the list.
        return nodes.get(nodeId);
    }

    @NotNull
    public ThreadProfilingTable getThreadProfilingTable() {
        return threadProfiling;
    }

    @NotNull
    public StringTable getStrings() {
        return strings;
    }

    @NotNull
    public MonitorTable getMonitors() {
        return monitors;
    }

    @NotNull
    public GenerationTable getGenerations() {
        return generations;
    }

    @NotNull
    public ExceptionTable getExceptionTable() {
        return exceptionTable;
    }

    @NotNull
    public CallCountingTable getCallCountingTable() {
        return callCounting;
    }

    @NotNull
    public ClassAndMethodTable getClassAndMethodTable() {
        return classAndMethods;
    }

    @NotNull
    public ObjectCountingTable getObjectCountingTable() {
        return objectCounting;
    }

    @NotNull
    public InstanceCountTable getInstanceCountTable() {
        return instanceCounts;
    }

    @NotNull
    public AllocInfoTable getAllocInfo() {
        return allocInfo;
    }

    @NotNull
    public ThreadTable getThreadTable() {
        return threadTable;
    }

    @NotNull
    public DeadlockTable getDeadlockTable() {
        return deadlocks;
    }

    public boolean isVisited(final int callId) {
        return visited.contains(callId);
    }

    @NotNull
    public FrameIndex getNodeIndex() {
        return nodeIndex;
    }

    public int getChildId(final int parentNodeId, final int codePointKey) {
        // Passes false as the last argument, while findNode goes through findOrAdd instead.
        return nodeIndex.findChild(parentNodeId, codePointKey, false);
    }

    public int findNode(final int parentId, final int methodId) {
        return nodeIndex.findOrAdd(parentId, methodId);
    }

    @NotNull
    public CpuProfilingMode getCpuMode() {
        return profilingModes.getProto().getCpuMode();
    }

    public long getMonitorProfilingDurationNs() {
        final MonitorTableProto it = monitors.getProto();
        final long from = it.getMonitorProfilingStartNs();
        // A start of 0 or less means monitor profiling never started, so the duration is 0.
        if (from <= 0)
            return 0;

        final long to = it.getMonitorProfilingEndNs();
        // An end not after the start counts as still running and uptime is used: start 100, end 0,
        // uptime 500 gives 400.
        return (to > from ? to : getUptimeNs()) - from;
    }

    public boolean isLive() {
        // Needs a connection plus either a live config or the profiler's own HPROF format.
        return connected && (config.isLive() || isHprofAlveRo());
    }

    public boolean isCpuTracing() {
        // Sampling counts here only while live, since isCpuSampling also requires isLive.
        return getCpuMode() == CpuProfilingMode.CPU_MODE_TRACING || isCpuSampling();
    }

    public boolean isCpuSampling() {
        return getCpuMode() == CpuProfilingMode.CPU_MODE_SAMPLING && isLive();
    }

    public long getVmStartTimeMs() {
        return properties.getProto().getVmStartTimeMs();
    }

    public long getUptimeMs() {
        return InstantUtils.nanosToMillis(getUptimeNs());
    }

    @NotNull
    public List<? extends String> getGarbageCollectorNames() {
        return properties.getProto().getGarbageCollectorNameList();
    }

    public long getCpuProfilingStartNs() {
        return cpuProfile.getProto().getCpuProfilingStartNs();
    }

    public long getCpuProfilingEndNs() {
        final long res = cpuProfile.getProto().getCpuProfilingEndNs();
        // An end of 0 or less falls back to the current uptime.
        return res > 0 ? res : getUptimeNs();
    }

    public int getMethodCount() {
        return frameTable.size();
    }

    public int getHighValue(final int methodId) {
        // The thread-frame value packs two ints; ThreadFrameKeys takes the high half here and the
        // low half in getLowValue.
        return ThreadFrameKeys.unpackHigh(threadFrameTable.getValue(methodId));
    }

    public int getLowValue(final int methodId) {
        return ThreadFrameKeys.unpackLow(threadFrameTable.getValue(methodId));
    }

    @NotNull
    public String getNameOrUnknown(final int id) {
        final String name = lookupString(id);
        // A missing string gets a placeholder from the id, e.g. 42 gives "unknown_42".
        if (name != null)
            return name;
        //noinspection StringConcatenationMissingWhitespace
        return "unknown_" + id;
    }

    @Nullable
    public String lookupString(final int id) {
        // Negative ids go to Checks.requireNonNegative before any lookup.
        return strings.getRecord(Checks.requireNonNegative(id));
    }

    @Nullable
    public String findString(final int id) { return lookupString(id); }

    public int findStringIdOrZero(@Nullable final String string) {
        // Null maps to 0; any other string goes through getStringId with createIfMissing true.
        return string != null ? getStringId(string) : 0;
    }

    public int getStringId(@NotNull final String string) {
        return internString(string, true);
    }

    public int internString(@NotNull final String string, final boolean createIfMissing) {
        // createIfMissing decides whether the string table may add a string it does not yet hold.
        return strings.getOrAddIndex(string, createIfMissing);
    }

    @NotNull
    public String describeGeneration(final int index) {
        final StringBuilder s = new StringBuilder(64);
        // Example: index 3 with description "after GC" gives "#3: after GC".
        s.append('#').append(index).append(": ").append(generations.requireRecord(index).getDescription());
        return s.toString();
    }

    @NotNull
    public String getTimeRange(final int index) {
        final StringBuilder s = new StringBuilder();
        // Generation 1 starts at 0, any other at the previous generation's timestamp; index 3
        // spans generation 2's time to generation 3's.
        final long from = index != 1 ? generations.requireRecord(index - 1).getTimestampMs() : 0;
        s.append(TimeLabels.formatTime(from)).append(" - ").append(TimeLabels.formatTime(generations.requireRecord(index).getTimestampMs()));
        return s.toString();
    }

    public long getUptimeNs() {
        return metaTable.getProto().getUptimeNs();
    }

    @NotNull
    public ObfuscationMapper getEnvironment() {
        return environment;
    }

    @NotNull
    public ArrayPool getAgentOptions() {
        return agentOptions;
    }

    @NotNull
    public PooledMarker createSummary() {
        // The marker is sized by the frame count that getMethodCount reports.
        return PooledMarker.create(agentOptions, getMethodCount());
    }

    @NotNull
    public MethodMatcher getClock() {
        return clock;
    }

    void setDataFile(@NotNull final SnapshotInfo it) {
        this.snapshotInfo = it;
    }

    @Nullable
    public SnapshotInfo getSnapshotInfo() {
        return snapshotInfo;
    }

    @NotNull
    public DatabaseType getSettings() {
        return config;
    }

    public boolean isSnapshotComplete() {
        // Complete means a data file is set and it carries object ids.
        return snapshotInfo != null && snapshotInfo.hasOids();
    }

    public boolean isHprofAlveRo() {
        return snapshotInfo != null && snapshotInfo.storageFormat == StorageFormat.HPROF_ALVERO;
    }

    public boolean isJfr() {
        return snapshotInfo != null && snapshotInfo.storageFormat == StorageFormat.JFR;
    }

    public boolean isPhd() {
        return snapshotInfo != null && snapshotInfo.storageFormat == StorageFormat.PHD;
    }

    public boolean isHprofVanilla() {
        return snapshotInfo != null && snapshotInfo.storageFormat == StorageFormat.HPROF_VANILLA;
    }

    public boolean isTruncated() {
        return snapshotInfo != null && snapshotInfo.isVanillaHprof();
    }

    @NotNull
    public AllocationProfilingMode getAllocationMode() {
        return profilingModes.getProto().getAllocMode();
    }

    @NotNull
    public ExceptionProfilingMode getExceptionMode() {
        return profilingModes.getProto().getExceptionMode();
    }

    @NotNull
    public MonitorProfilingMode getMonitorMode() {
        return profilingModes.getProto().getMonitorMode();
    }

    public long getAllocationDurationSec() {
        final AllocInfoTableProto it = allocInfo.getProto();
        final long from = it.getAllocationProfilingStartNs();
        if (from <= 0)
            return 0;

        final long to = it.getAllocationProfilingEndNs();
        final long s = to > from ? to : getUptimeNs();
        // Integer division truncates to whole seconds: start 1e9 ns, no end, uptime 3.5e9 ns gives
        // 2.
        return (s - from) / 1_000_000_000;
    }

    private void fixMethodLines() {
        final int count = getMethodCount();
        // Starts at 1, so entry 0 is never adjusted; ids ascend, so an unset start index becomes
        // the first id that maps to the method and the end index is raised to at least the last.
        for (int methodId = 1; methodId < count; methodId++) {
            final MethodInfo methodInfo = frameTable.requireMethod(methodId);
            if (methodInfo.getStartIndex() == -1)
                methodInfo.setStartIndex(methodId);
            if (methodId > methodInfo.getEndIndex())
                methodInfo.setEndIndex(methodId);
        }
    }

    // Depth-first walk of the node tree; marks nodes whose method is already on the current path.
    private void markNodeRetention() {
        final MethodTable methods = getMethodTable();
        final FrameTable frames = getFrameTable();
        // Counts, per method id, how many nodes on the current root-to-node path use that method;
        // a count above 0 on entry means the method is already on the path.
        final FrameStack depths = new FrameStack(methods.size(), 1f);

        final IntList stack = new IntList();

        stack.add(0); // root node is never marked
        while (!stack.isEmpty()) {
            final int nodeId = stack.get(stack.size() - 1);
            // A node is read without popping; a -1 goes above it and its children above that, so
            // reaching the -1 means every child subtree is done and the node can be popped and its
            // count undone.
            if (nodeId == -1) {
                stack.removeAt(stack.size() - 1); // remove the -1 marker
                final int topId = stack.removeAt(stack.size() - 1); // remove the finished node
                if (topId != 0) {
                    depths.adjust(frames.getMethodId(topId), -1);
                }
                continue;
            }
            // The root has no method to count, which is why its pop also skips the depth
            // adjustment.
            if (nodeId != 0) { // skip the root
                final int methodId = frames.getMethodId(nodeId);
                if (depths.get(methodId) > 0) {
                    visited.add(nodeId);
                }
                depths.adjust(methodId, +1);
            }
            stack.add(-1);
            // Example: root 0 with child a of method m, whose own child b also uses m; a raises
            // m's count to 1, so b sees 1 and goes into visited.
            for (int id = frames.getFirstChild(nodeId); id != -1; id = frames.getNextSibling(id)) { // push all child nodes
                stack.add(id);
            }
        }
    }

    @NotNull
    public AllocationTotals getDiagnostics() {
        return diagnostics;
    }

    // Names under which ProfilingSession and the legacy loader call the getters above.
    // Names under which the HPROF loader reaches the tables; getRowIndex is the thread-frame row of (thread, frame).
    @NotNull public CpuProfilingTable getCpuTable() { return getCpuProfile(); }
    /**
     * Both names delegate to findNode and so to nodeIndex.findOrAdd, not to getChildId's lookup.
     */
    public int getRowIndex(final int threadId, final int frame) { return findNode(threadId, frame); }
    public int getNodeId(final int threadId, final int frame) { return findNode(threadId, frame); }
    @NotNull public FrameTable getStackTable() { return getFrameTable(); }
    /**
     * Same test as isSnapshotComplete.
     */
    public boolean hasObjectIds() { return snapshotInfo != null && snapshotInfo.hasOids(); }
    // Each table under the name of its type, as the snapshot writer asks for them.
    @NotNull public EmptyTable getDatabaseMetaTable() { return metaTable; }
    @NotNull public PropertyTable getPropertyTable() { return properties; }
    @NotNull public StringTable getStringTable() { return strings; }
    /**
     * Same live list that getNodes returns.
     */
    @NotNull public List<CounterTable> getCounterTables() { return nodes; }
    @NotNull public CodePointTable getCodePointTable() { return codePoints; }
    @NotNull public CpuProfilingTable getCpuProfilingTable() { return cpuProfile; }
    @NotNull public AllocInfoTable getAllocInfoTable() { return allocInfo; }
    @NotNull public MonitorTable getMonitorTable() { return monitors; }
    @NotNull public GenerationTable getGenerationTable() { return generations; }

    // Set by the legacy loader from the agent property; read by the call-tree times.
    public boolean withSampleCounts;

    // The thread-frame table keeps the frame in the high word and the thread in the low word.
    public int getAllocatedClassId(final int node) { return getHighValue(node); }
    public int getAllocationThreadId(final int node) { return getLowValue(node); }
    public int getFrameCount() { return getMethodCount(); }
    /**
     * Both names give the generation time range from getTimeRange, not the description from
     * describeGeneration.
     */
    @NotNull public String describeTimeFrame(final int index) { return getTimeRange(index); }
    @NotNull public String getGenerationInfo(final int index) { return getTimeRange(index); }
    @NotNull public DeadlockTable getDeadlockState() { return deadlocks; }
    /**
     * Returns the same DatabaseType as getSettings.
     */
    @NotNull public DatabaseType getPhase() { return getSettings(); }
    public boolean isPortableHeapDump() { return isPhd(); }

  /** Heap object rows add the object's address label in a Portable Heap Dump, where objects are known by address. */
  public boolean isShowLabels() { return isPhd(); }
    // Only the profiler's own HPROF format carries the reachability of every object.
    public boolean isNativeFormat() { return isHprofAlveRo(); }
    // Both HPROF flavours give object addresses (and need the compressed-oops mode to read them).
    public boolean hasAddressInfo() { return isHprofAlveRo() || isHprofVanilla(); }
    // Object ages are measured against the uptime at which the snapshot was taken.
    public long getSnapshotTime() { return getUptimeMs(); }
    /** The deobfuscating mapper, under the name the heap value renderers format names with. */
    @NotNull public ObfuscationMapper getFormatter() { return getEnvironment(); }
    /** The timeline's nearest-event command asks whether the file is in the profiler's own format. */
    public boolean isNative() { return isNativeFormat(); }
}
