/*
 * Bundles one profiling data set: a ProfileData context plus the event tables, the record
 * collector, the class-loading tracker, the call tree times and the call tree provider built on
 * it, all created in dependency order by the constructors. The first constructor starts from
 * nothing; the second derives a new context from another session's, shares that session's
 * pendingTasks, heap part and timeline counters, and builds fresh context-bound parts. initialize
 * then runs the loading and computation steps off the event thread. Most other methods forward to
 * the context or the frame table, many under a second name.
 */
package com.alvero.snapshot;

import app.hash.IntObjectMap;
import com.alvero.graph.PropertyTable;
import com.alvero.allocation.Heap;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ObfuscationMapper;
import com.alvero.marker.ArrayPool;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.probe.db.CallTreeTimes;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MethodMatcher;
import com.alvero.ae.methodlist.MethodState;

final public class ProfilingSession {

  @NotNull
  private final ProfileData context;

  @NotNull
  private final JeeRecordCollector tracker;

  @NotNull
  public final ClassLoadingTracker recorder;

  /**
   * Thread states keyed by int; markAllFlagged sets a bit on entries during initialize, and the
   * copy constructor shares this same map object with the new session.
   */
  @NotNull
  public final IntObjectMap<ThreadOomState> pendingTasks;

  @NotNull
  private final CallTreeTimes callTreeTimes;

  @NotNull
  private final CallTreeProvider dispatcher;

  @NotNull
  private final ColumnCache columnCache;

  @NotNull
  private final TimelineData counters;

  @NotNull
  private final EventTableManager events;

  /**
   * Optional heap part, null until setMemPart is called; a session copied from this one starts
   * with the same reference.
   */
  @Nullable
  private Heap memPart;

  /**
   * Shared fallback built with an undefined database type, a match-all method matcher, the
   * identity mapping and its own array pool.
   */
  @NotNull
  private static final ProfilingSession DEFAULT_INSTANCE =
      new ProfilingSession(DatabaseType.UNDEFINED, MethodMatcher.ALL, ObfuscationMapper.IDENTITY, new ArrayPool());

  @NotNull
  public static ProfilingSession getDefault() {
    return DEFAULT_INSTANCE;
  }

  /**
   * All four arguments go into the new ProfileData; the session keeps no other reference to them.
   */
  public ProfilingSession(@NotNull DatabaseType source, @NotNull MethodMatcher filter, @NotNull ObfuscationMapper environment,
                          @NotNull ArrayPool pool) {
    // The context is created first because every other part takes it as an argument.
    context = new ProfileData(source, filter, environment, pool);

    pendingTasks = new IntObjectMap<>();
    columnCache = new ColumnCache(context);
    events = new EventTableManager(context);
    counters = new TimelineData();
    // Order follows dependencies: tracker takes events, callTreeTimes takes tracker, and the call
    // tree provider below takes callTreeTimes and columnCache.
    tracker = new JeeRecordCollector(context, events);
    // No reachability tracker here; only the copy constructor passes one, and it may be null there
    // as well.
    callTreeTimes = new CallTreeTimes(context, tracker, null);
    recorder = new ClassLoadingTracker(context, events);
    dispatcher = new CallTreeProvider(context, callTreeTimes, columnCache);
  }

  /**
   * filter and environment replace the other session's in the derived context; reachabilityTracker
   * only reaches CallTreeTimes.
   */
  public ProfilingSession(@NotNull ProfilingSession other, @NotNull MethodMatcher filter, @Nullable ReachabilityTracker reachabilityTracker,
                          @NotNull ObfuscationMapper environment) {
    context = new ProfileData(other.context, filter, environment);

    // Shared by reference, not copied, so changes made through either session show in both.
    pendingTasks = other.pendingTasks;
    memPart = other.memPart;
    counters = other.counters;
    // Every part bound to a context is rebuilt against the new one instead of being taken from
    // other.
    columnCache = new ColumnCache(context);
    events = new EventTableManager(context);
    tracker = new JeeRecordCollector(context, events);
    callTreeTimes = new CallTreeTimes(context, tracker, reachabilityTracker);
    recorder = new ClassLoadingTracker(context, events);
    dispatcher = new CallTreeProvider(context, callTreeTimes, columnCache);
  }

  /**
   * Must run off the event thread; the order matters because each step reads what the previous one
   * produced: loading, then the event tables, then records, then call tree times.
   */
  @Asserted
  public void initialize() {
    Preconditions2.assertNotOnEventThread();

    context.finishLoading();

    events.refresh();

    tracker.retrieveRecords();

    callTreeTimes.compute();

    context.getDiagnostics().start(context, null, true);

    // Runs after the loading and computation steps, so it checks the frame table as it stands
    // after loading.
    markAllFlagged();
  }

  private void markAllFlagged() {
    pendingTasks.forEachValue(thread -> {
      // An entry is flagged when the frame table has a method at its depth; the bit is ORed in, so
      // other state bits survive and a second run changes nothing.
      if (getStackTable().hasMethod(thread.getDepth())) {
        thread.setState(thread.getState() | 0x800000);
      }
    });
  }

  @NotNull
  public ProfileData getContext() {
    return context;
  }

  @NotNull
  public ProfileData getProfileData() {
    return context;
  }

  /**
   * Safe to call before initialize as far as this class goes; initialize calls
   * context.finishLoading again on its own.
   */
  public void finishLoading() {
    context.finishLoading();
  }

  @NotNull
  public JeeRecordCollector getTracker() {
    return tracker;
  }

  @NotNull
  public TimelineData getCounters() {
    return counters;
  }

  @NotNull
  public EventTableManager getEvents() {
    return events;
  }


  @NotNull
  public ColumnCache getColumnCache() {
    return columnCache;
  }

  @NotNull
  public CallTreeTimes getCallTreeTimes() {
    return callTreeTimes;
  }

  @Nullable
  public Heap getMemPart() {
    return memPart;
  }

  @NotNull
  public Heap requireMemPart() {
    // Hands a null memPart to Preconditions2.requireNonNull instead of returning it; check
    // hasMemPart first when the heap part may be absent.
    return Preconditions2.requireNonNull(memPart);
  }

  public void setMemPart(@Nullable Heap value) {
    memPart = value;
  }

  public boolean hasMemPart() {
    return memPart != null;
  }

  @NotNull
  public BitIterator createFilter(@NotNull CostCategory category, @Nullable MethodState state) {
    // Delegates to the call tree provider for the given cost category; state may be null.
    return dispatcher.getCallTree(category, state);
  }

  @NotNull
  public MethodTable getMethods() {
    return getContext().getMethodTable();
  }

  @NotNull
  public EventTablesTable getClassTable() {
    return getContext().getEventTablesTable();
  }

  /** Event table descriptions by table id, as a snapshot loader reads them beside the table records. */
  @NotNull
  private final IntObjectMap<String> eventTableNames = new IntObjectMap<>();

  @NotNull
  public IntObjectMap<String> getEventTableNames() {
    // Returns the live map, so loaders fill it in place and every caller sees the same entries.
    return eventTableNames;
  }

  @NotNull
  public EventStorage getMethodTable() {
    return getContext().getEventStorageTable();
  }

  @NotNull
  public EmptyTable getMetaTable() {
    return getContext().getMetaTable();
  }

  @NotNull
  public ProfilingModeTable getProfilingModeTable() {
    return getContext().getProfilingModeTable();
  }

  @NotNull
  public CodePointTable getCodePoints() {
    return getContext().getCodePoints();
  }

  @NotNull
  public ThreadFrameTable getThreadFrameTable() {
    return getContext().getThreadFrameTable();
  }

  // Names under which the HPROF loader reaches the thread-frame table and the column cache.
  @NotNull public ColumnCache getTelemetry() { return getColumnCache(); }

  // Each table under the name of its type, as the readers and the profile merger ask for them.
  @NotNull public CallCountingTable getCallCounts() { return getCallCountingTable(); }
  @NotNull public FrameTable getMethodIndex() { return getStackTable(); }
  @NotNull public FrameTable getFrames() { return getStackTable(); }
  /**
   * Null when the frame table has no method for that frame, the same as findEvent.
   */
  @Nullable public MethodInfo getFrameMethod(int frame) { return getStackTable().getMethod(frame); }

  @NotNull
  public CpuProfilingTable getCpuProfilingTable() {
    return getContext().getCpuProfile();
  }

  @NotNull
  public FrameTable getStackTable() {
    return getContext().getFrameTable();
  }


  @NotNull
  public PropertyTable getProperties() {
    return getContext().getProperties();
  }

  @NotNull
  public CounterDefinitionTable getSampleTable() {
    return getContext().getCounterDefinitionTable();
  }

  @NotNull
  public CounterTable getFrame(int index) {
    return getContext().getNodeNoCreate(index);
  }

  @NotNull
  public ThreadProfilingTable getTimeline() {
    return getContext().getThreadProfilingTable();
  }

  @NotNull
  public StringTable getEventTable() {
    return getContext().getStrings();
  }

  @NotNull
  public MonitorTable getGcTable() {
    return getContext().getMonitors();
  }

  @NotNull
  public GenerationTable getCounterTable() {
    return getContext().getGenerations();
  }

  @NotNull
  public ExceptionTable getIndexTable() {
    return getContext().getExceptionTable();
  }

  @NotNull
  public CallCountingTable getCallCountingTable() {
    return getContext().getCallCountingTable();
  }

  @NotNull
  public InstanceCountTable getTreeTable() {
    return getContext().getInstanceCountTable();
  }

  @NotNull
  public AllocInfoTable getEdgeTable() {
    return getContext().getAllocInfo();
  }

  @NotNull
  public ThreadTable getThreadTable() {
    return getContext().getThreadTable();
  }

  @NotNull
  public CpuProfilingMode getCpuMode() {
    return getContext().getCpuMode();
  }

  @NotNull public CpuProfilingMode getCpuProfilingMode() { return getCpuMode(); }

  @NotNull
  public AllocationProfilingMode getAllocationMode() {
    return getContext().getAllocationMode();
  }

  @NotNull
  public ExceptionProfilingMode getExceptionMode() {
    return getContext().getExceptionMode();
  }

  @NotNull
  public MonitorProfilingMode getMonitorMode() {
    return getContext().getMonitorMode();
  }

  public boolean isRecording() {
    return getContext().isLive();
  }

  public boolean isPaused() {
    return getContext().isCpuTracing();
  }

  public long getStartTimeNs() {
    return getContext().getVmStartTimeMs();
  }

  public long getEndTimeNs() {
    return getContext().getUptimeMs();
  }

  @Nullable
  public MethodInfo findEvent(int idx) {
    return getStackTable().getMethod(idx);
  }

  @NotNull
  public MethodInfo requireMethod(int idx) {
    return getStackTable().requireMethod(idx);
  }

  public int getEventStart(int idx) {
    return getStackTable().skipSynthetic(idx);
  }

  /**
   * Reads the call-counting table at the method's index, the same value getCallCount returns.
   */
  public long getMethodAllocation(@NotNull MethodInfo node) {
    return getCallCountingTable().getValue(node.getIndex());
  }

  public int getEventEnd(int idx) {
    return getStackTable().selfCost(idx);
  }

  @NotNull
  public MethodInfo getThreadAt(int index) {
    return getMethods().requireRecord(index);
  }

  public int getSize() {
    return getContext().getMethodCount();
  }

  @NotNull
  public String getString(int index) {
    return getContext().getNameOrUnknown(index);
  }

  @Nullable
  public String findString(int index) {
    return getContext().lookupString(index);
  }

  /**
   * Accepts null, unlike internString, and leaves the result for an unknown or null string to the
   * context.
   */
  public int indexOfString(@Nullable String s) {
    return getContext().findStringIdOrZero(s);
  }

  public int internString(@NotNull String s) {
    return getContext().getStringId(s);
  }

  /**
   * Same as internString; both go to the context's getStringId.
   */
  public int getStringId(@NotNull String s) {
    return internString(s);
  }

  /**
   * Zero stands for a null string.
   */
  public int getNullableStringId(@Nullable String s) {
    return s == null ? 0 : internString(s);
  }

  /**
   * canCreate is passed straight to the context; with false, the context decides what a missing
   * string gives.
   */
  public int lookupIndex(@NotNull String s, boolean canCreate) {
    return getContext().internString(s, canCreate);
  }

  public long getUptimeNs() {
    return getContext().getUptimeNs();
  }

  @NotNull
  public ObfuscationMapper getConfig() {
    return getContext().getEnvironment();
  }

  @NotNull
  public PooledMarker getAgentOptions() {
    return getContext().createSummary();
  }

  @NotNull
  public MethodMatcher getEnvironment() {
    return getContext().getClock();
  }

  @NotNull
  public DatabaseType getType() {
    return getContext().getSettings();
  }

  public boolean isJfr() {
    return getContext().isJfr();
  }

  /**
   * Alias of getConfig, returning the context's environment mapping.
   */
  public ObfuscationMapper getConfiguration() { return getConfig(); }

  // Names under which the merge, method list, call graph and thread views call the members above.
  @NotNull public ThreadFrameTable getAncestors() { return getThreadFrameTable(); }
  /**
   * Same call as getAgentOptions: both ask the context to create a summary.
   */
  @NotNull public PooledMarker createMarker() { return getContext().createSummary(); }
  /**
   * Only finishes loading; unlike initialize it does not refresh events, retrieve records or
   * compute call tree times.
   */
  public void updateIndexes() { finishLoading(); }
  @NotNull public ThreadTable getThreads() { return getThreadTable(); }
  @NotNull public ThreadTable getRegistry() { return getThreadTable(); }
  /**
   * Reads the same call-counting value as getMethodAllocation, keyed by the method's index.
   */
  public long getCallCount(@NotNull MethodInfo method) { return getCallCounts().getValue(method.getIndex()); }
  @NotNull public BitIterator iterate(@NotNull CostCategory category, @Nullable MethodState state) { return createFilter(category, state); }
  @NotNull public MethodInfo getMethod(int idx) { return requireMethod(idx); }
  /**
   * Looks up the method table by method id, whereas findEvent looks up the frame table by frame
   * index.
   */
  @Nullable public MethodInfo getMethodInfo(int methodId) { return getMethods().getRecord(methodId); }
  /** The source line the frame's code point records. */
  public int getFramePath(int frame) { return getCodePoints().lineNumberOf(getStackTable().codePoint(frame)); }
  @NotNull public AllocationProfilingMode getAllocationProfilingMode() { return getAllocationMode(); }
  /** The code points (call sites: method and line), under the name the HPROF loader uses. */
  @NotNull public CodePointTable getCallSites() { return getCodePoints(); }
  /** The open database whose current session this is, null once it has been replaced or closed. */
  @Nullable public Database getDatabase() {
    // Checks every open database and compares its session with == to this one, returning the first
    // match, so the cost grows with the number of open databases.
    for (Database database : Database.getAll()) {
      if (database.getState() == this) return database;
    }
    return null;
  }
  /**
   * Alias of getContext, returning the same ProfileData.
   */
  @NotNull public ProfileData getFormat() { return getContext(); }
}
