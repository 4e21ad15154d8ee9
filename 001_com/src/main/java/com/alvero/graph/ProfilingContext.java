/*
 * Gathers what is derived from one snapshot. A SnapshotData holds the tables, and this class
 * builds around it an event table model, a record collector, a query engine, an exception
 * collection, a monitor collector, a class-loader index and a mark calculator. One constructor
 * creates fresh SnapshotData from profiling flags; the other derives it from an owner context and
 * shares the owner's listeners map. reset drives each collaborator through its load step in a
 * fixed order and then notifies load listeners. Most other methods delegate to SnapshotData or the
 * frame table, several under more than one name.
 */
package com.alvero.graph;

import com.alvero.ui.MeasureKind;
import com.alvero.ak.exceptions.ExceptionCollection;
import com.alvero.monitor.backtrace.MonitorCollector;
import com.alvero.ui.ColumnModel;
import com.alvero.ak.alloc.AllocationContext;
import com.alvero.reference.ClassResolver;
import app.hash.IntMap;
import com.alvero.graph.query.QueryEngine;
import com.alvero.query.TimeCorrector;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.util2.ThreadAsserts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main object representing the snapshot
 */
public final class ProfilingContext {
    /**
     * A shared default context, built when the class initializes, with no CPU or allocation data,
     * the default column model, an empty class resolver and its own pool. getInstance returns this
     * same object on every call.
     */
    @NotNull
    private static final ProfilingContext INSTANCE = new ProfilingContext(false, false, ColumnModel.DEFAULT, ClassResolver.EMPTY, new IntArrayPool());

    @NotNull
    public static ProfilingContext getInstance() {
        return INSTANCE;
    }

    @NotNull
    private final SnapshotData state;
    @NotNull
    private final JeeRecordCollector recordCollector;
    @NotNull
    private final EventTableModel eventTables;
    @NotNull
    private final FilteredRowCache filteredRows;
    @NotNull
    public final ClassLoaderIndex classLoaderIndex;
    @NotNull
    private final QueryEngine queryEngine;
    @NotNull
    private final ExceptionCollection tracker;
    @NotNull
    private final MonitorCollector aggregator;
    @NotNull
    private final MarkCalculator markCalculator;
    /**
     * Thread samples keyed by int. A context made with the second constructor shares this very map
     * with its owner, so updateStates in either context changes the same samples.
     */
    @NotNull
    public final IntMap<ThreadSample> listeners;

    public ProfilingContext(boolean cpuData, boolean allocData, @NotNull ColumnModel columnModel, @NotNull ClassResolver classResolver, @NotNull IntArrayPool pool) {
        // state comes first because every collaborator below takes it. eventTables precedes the
        // record collector and the class-loader index. The collector precedes the query engine,
        // and the query engine and filteredRows both precede the mark calculator, since each
        // constructor receives the earlier objects.
        state = new SnapshotData(cpuData, allocData, columnModel, classResolver, pool);
        listeners = new IntMap<>();
        filteredRows = new FilteredRowCache(state);
        eventTables = new EventTableModel(state);
        recordCollector = new JeeRecordCollector(state, eventTables);
        // No visit tracker is given here; only the derived-context constructor supplies one to the
        // query engine.
        queryEngine = new QueryEngine(state, recordCollector, null);
        tracker = new ExceptionCollection(state);
        aggregator = new MonitorCollector(state);
        classLoaderIndex = new ClassLoaderIndex(state, eventTables);
        markCalculator = new MarkCalculator(state, queryEngine, filteredRows);
    }

    public ProfilingContext(@NotNull ProfilingContext owner, @NotNull ColumnModel columnModel, @Nullable VisitTracker tracker, @NotNull ClassResolver classResolver) {
        // The new SnapshotData is derived from the owner's with its own column model and class
        // resolver. Apart from listeners, every collaborator is new and built in the same order as
        // in the first constructor.
        state = new SnapshotData(owner.state, columnModel, classResolver);
        listeners = owner.listeners;
        filteredRows = new FilteredRowCache(state);
        eventTables = new EventTableModel(state);
        recordCollector = new JeeRecordCollector(state, eventTables);
        // Here tracker is the VisitTracker parameter, which hides the field, so the next line must
        // use this to assign the ExceptionCollection field.
        queryEngine = new QueryEngine(state, recordCollector, tracker);
        this.tracker = new ExceptionCollection(state);
        aggregator = new MonitorCollector(state);
        classLoaderIndex = new ClassLoaderIndex(state, eventTables);
        markCalculator = new MarkCalculator(state, queryEngine, filteredRows);
    }

    public void reset() {
        ThreadAsserts.assertNotOnEdt();
        // The steps run in a fixed order. SnapshotData finishes loading, and the event tables are
        // rebuilt. Then the collector, query engine, exception collection and monitor collector
        // that were built on them each load. Only then are listeners told through fireLoaded, and
        // updateStates runs last.
        state.postLoad();
        eventTables.rebuild();
        recordCollector.retrieveRecords();
        queryEngine.prepare();
        tracker.loadRecords();
        aggregator.collect();
        state.getLoadListeners().fireLoaded(state);
        updateStates();
    }

    @NotNull
    public SnapshotData getSnapshotData() {
        return state;
    }

    /**
     * getSnapshotInfo and getState return the same SnapshotData object as getSnapshotData.
     */
    @NotNull
    public SnapshotData getSnapshotInfo() { return getSnapshotData(); }

    @NotNull
    public SnapshotData getState() {
        return state;
    }

    @NotNull
    public JeeRecordCollector getRecordCollector() {
        return recordCollector;
    }

    @NotNull
    public EventTableModel getEventTableModel() {
        return eventTables;
    }

    @NotNull
    public FilteredRowCache getFilteredRows() {
        return filteredRows;
    }

    /**
     * getSources returns the same FilteredRowCache as getFilteredRows.
     */
    @NotNull
    public FilteredRowCache getSources() { return getFilteredRows(); }

    /**
     * Returns the query engine; the field named tracker holds the exception collection, which
     * getSymbols returns.
     */
    @NotNull
    public QueryEngine getTracker() {
        return queryEngine;
    }

    /**
     * Returns the exception collection held by this context.
     */
    @NotNull
    public ExceptionCollection getSymbols() {
        return tracker;
    }

    /**
     * Returns the monitor collector.
     */
    @NotNull
    public MonitorCollector getSymbolTable() {
        return aggregator;
    }

    @NotNull
    public BitMarkerIterator getMarkedSamples(@NotNull MeasureKind measureKind, @Nullable AllocationContext filter) {
        // The result depends on the measure kind and on the allocation context; a null filter is
        // passed to the calculator as it is.
        return markCalculator.calculate(measureKind, filter);
    }

    /**
     * The table getters from here on fetch from SnapshotData on each call and keep nothing in this
     * class.
     */
    @NotNull
    public MethodTable getCallTree() {
        return getSnapshotData().getCallTree();
    }

    @NotNull
    public EventTableStore getThreads() {
        return getSnapshotData().getThreads();
    }

    @NotNull
    public ArrayTable getMonitors() {
        return getSnapshotData().getMonitors();
    }

    @NotNull
    public ProfilingModeTable getAllocations() {
        return getSnapshotData().getAllocations();
    }

    @NotNull
    public EmptyTable getHeap() {
        return getSnapshotData().getHeap();
    }

    @NotNull
    public CodePointTable getClasses() {
        return getSnapshotData().getClasses();
    }

    @NotNull
    public ThreadFrameTable getObjects() {
        return getSnapshotData().getObjects();
    }

    @NotNull
    public CpuProfilingTable getProbes() {
        return getSnapshotData().getProbes();
    }

    @NotNull
    public FrameTable getFrameTable() {
        return getSnapshotData().getFrameTable();
    }

    @NotNull
    public FrameTable getMarkers() {
        return getFrameTable();
    }

    @NotNull
    public PropertyTable getCpuSamples() {
        return getSnapshotData().getCpuSamples();
    }

    @NotNull
    public CounterDefinitionTable getSnapshots() {
        return getSnapshotData().getSnapshots();
    }

    @NotNull
    public CounterTable getCounter(int id) {
        return getSnapshotData().getCounter(id);
    }

    @NotNull
    public ThreadProfilingTable getThreadProfiling() {
        return getSnapshotData().getThreadProfiling();
    }

    @NotNull
    public StringTable getStringTable() {
        return getSnapshotData().getStringTable();
    }

    @NotNull
    public MonitorTable getMonitorTable() {
        return getSnapshotData().getMonitorTable();
    }

    @NotNull
    public SnapshotTable getSnapshotTable() {
        return getSnapshotData().getSnapshotTable();
    }

    @NotNull
    public GenerationTable getGenerationTable() {
        return getSnapshotData().getGenerationTable();
    }

    @NotNull
    public ExceptionTableStore getExceptionTable() {
        return getSnapshotData().getExceptionTable();
    }

    @NotNull
    public CallCountTable getCallCountTable() {
        return getSnapshotData().getCallCountTable();
    }

    @NotNull
    public AllocPointTable getAllocPointTable() {
        return getSnapshotData().getAllocPointTable();
    }

    /**
     * getCallCounts, getAllocPoints and getInstanceCounts return the same objects as their
     * Table-suffixed counterparts.
     */
    @NotNull
    public CallCountTable getCallCounts() {
        return getCallCountTable();
    }

    @NotNull
    public AllocPointTable getAllocPoints() {
        return getAllocPointTable();
    }

    @NotNull
    public InstanceCountTable getInstanceCounts() {
        return getInstanceCountTable();
    }

    @NotNull
    public InstanceCountTable getInstanceCountTable() {
        return getSnapshotData().getInstanceCountTable();
    }

    @NotNull
    public AllocInfoTable getAllocInfoTable() {
        return getSnapshotData().getAllocInfoTable();
    }

    // The pre-94 table reader fills the object counts under this name.
    @NotNull
    public AllocObjectCountTable getLongValues() {
        return getSnapshotData().getAllocObjectCountTable();
    }

    @NotNull
    public ThreadAllocStats getLinkTable() {
        return getSnapshotData().getLinkTable();
    }

    @NotNull
    public ThreadTable getThreadTable() {
        // Backed by SnapshotData.getThreadEntries, not by getThreads, which returns an
        // EventTableStore.
        return getSnapshotData().getThreadEntries();
    }

    @NotNull
    public CpuProfilingMode getCpuProfilingMode() {
        return getSnapshotData().getCpuProfilingMode();
    }

    @NotNull
    public AllocationProfilingMode getAllocationProfilingMode() {
        return getSnapshotData().getAllocationProfilingMode();
    }

    public boolean isRecording() {
        return getSnapshotData().isRecording();
    }

    public boolean isPaused() {
        return getSnapshotData().isPaused();
    }

    public long getStartTime() {
        return getSnapshotData().getStartTime();
    }

    public long getUptimeMs() {
        return getSnapshotData().getUptimeMs();
    }

    @Nullable
    public Method findMethod(int i) {
        return getFrameTable().findMethod(i);
    }

    @NotNull
    public Method getMethod(int i) {
        return getFrameTable().getMethod(i);
    }

    public int effectiveFrame(int i) {
        return getFrameTable().effectiveFrame(i);
    }

    public long getCallCount(@NotNull Method method) {
        // The lookup uses only method.getId(), so two Method objects with the same id give the
        // same count.
        return getCallCountTable().getCount(method.getId());
    }

    public int getLineOf(int i) {
        return getFrameTable().getLineOf(i);
    }

    @NotNull
    public Method getMethodAt(int i) {
        // The call tree entry is cast to Method, so an index whose entry is of another type throws
        // ClassCastException.
        return (Method) getCallTree().getAt(i);
    }

    public int getObjectCount() {
        return getSnapshotData().getObjectCount();
    }

    @NotNull
    public String getString(int i) {
        return getSnapshotData().getString(i);
    }

    @Nullable
    public String getStringOrNull(int i) {
        // Backed by getStringOrDefault; unlike getString, the result may be null.
        return getSnapshotData().getStringOrDefault(i);
    }

    public int indexOfString(@Nullable String str) {
        return getSnapshotData().indexOfString(str);
    }

    public int indexOfStringRequired(@NotNull String str) {
        return getSnapshotData().indexOfStringRequired(str);
    }

    /**
     * The boolean goes unchanged to SnapshotData.intern. stringId, internName, typeNameId and the
     * nullable overload below all pass true.
     */
    public int internString(@NotNull String str, boolean z) {
        return getSnapshotData().intern(str, z);
    }

    public long getUptimeNs() {
        return getSnapshotData().getUptimeNs();
    }

    @NotNull
    public ClassResolver getClock() {
        // Returns the ClassResolver held by SnapshotData.
        return getSnapshotData().getClock();
    }

    @NotNull
    public PooledBitMarker createMarker() {
        return getSnapshotData().createMarker();
    }

    @NotNull
    public ColumnModel getAgentMode() {
        // Returns the ColumnModel held by SnapshotData.
        return getSnapshotData().getAgentMode();
    }

    public boolean isDisposed() {
        return getSnapshotData().isDisposed();
    }

    public boolean isReady() {
        return getSnapshotData().isReady();
    }

    private void updateStates() {
        // Every listener sample whose stack top has a method in the frame table gets 8388608 ORed
        // into its state. Its other bits are kept, and because OR is idempotent, a repeated reset
        // leaves flagged samples unchanged.
        listeners.forEachValue((ThreadSample sample) -> {
            if (getFrameTable().hasMethodAt(sample.getStackTop())) {
                sample.setState(sample.getState() | 8388608);
            }
        });
    }

    /**
     * getAllocationMode repeats getAllocationProfilingMode. getStringAt and resolveString repeat
     * getString, and getDatabase returns the heap table.
     */
    @NotNull public AllocationProfilingMode getAllocationMode() { return getAllocationProfilingMode(); }

    @NotNull public String getStringAt(int i) { return getString(i); }

    @NotNull public String resolveString(int i) { return getString(i); }

    @NotNull public EmptyTable getDatabase() { return getHeap(); }

    // Names under which the JFR converter calls the members above; names it adds go into the
    // string table.
    @NotNull public CpuProfilingMode getCpuMode() { return getCpuProfilingMode(); }

    @NotNull public CpuProfilingTable getCpuProfilingTable() { return getProbes(); }

    @NotNull public ExceptionTableStore getExceptions() { return getExceptionTable(); }

    /**
     * Reports getObjectCount under the name getFrameCount.
     */
    public int getFrameCount() { return getObjectCount(); }

    public int stringId(@NotNull String str) { return internString(str, true); }

    public int internName(@NotNull String str) { return internString(str, true); }

    public int typeNameId(@NotNull String str) { return internString(str, true); }

    /** A null string has id 0; any other is interned. */
    public int internString(@Nullable String str) {
        return str != null ? internString(str, true) : 0;
    }

    /** The leaf frame of an encoded stack trace, past the pseudo frame that holds the leaf's line. */
    public int getLeafFrame(int stackTraceId) {
        return effectiveFrame(stackTraceId);
    }

    /** The per-frame times and samples of this context's tracker, computed afresh. */
    @NotNull
    public TimeCorrector getTimeCorrector() {
        // Built from the snapshot data, the record collector and the query engine's root node, so
        // callers that need it twice should keep the returned object.
        TimeCorrector corrector = new TimeCorrector(getSnapshotData(), getRecordCollector(), queryEngine.getRootNode());
        corrector.calculate();
        return corrector;
    }
}
