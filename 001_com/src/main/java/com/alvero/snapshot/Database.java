/*
 * Wraps one profiling data set (a snapshot file, a live agent session, or neither) and publishes
 * its current ProfilingSession to subscribers. The constructor picks a loader by the file's
 * storage format, loads heap and table data before it returns, registers the instance in a shared
 * static set and subscribes to filter changes. Later changes build a new ProfilingSession from the
 * current one and hand it to setState: a filter refresh, a new mapping source, or records streamed
 * through load(). setState initializes the session, stores it and emits it on a BehaviorSubject,
 * so new subscribers receive the latest one at once. dispose detaches the filter listener.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.alvero.ProfilerConfig;
import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.MappingSource;
import com.alvero.config.ObfuscationMapper;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.LicenseUtil;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.DatabaseMetaTableProto;
import com.alvero.allocation.Heap;
import com.alvero.allocation.StorageFormat;
import com.alvero.heapdump.phd.HprofSnapshotLoader;
import com.alvero.heapdump.phd.PhdLoader;
import com.alvero.jfr.events.JfrLoader;
import com.alvero.marker.ArrayPool;
import com.alvero.support.EventDispatch;
import com.alvero.support.FileUtils;
import com.alvero.support.LongCounter;
import com.alvero.support.PortHolder;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.support.WeakSet;
import com.alvero.support.WrappingException;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.FilterManager;
import com.alvero.ae.statistics.TimeLabels;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.event.ChangeListener;

public final class Database {
  private final @NotNull FilterManager session;
  private final @NotNull ActivatedLicense reporter;
  
  /**
   * Creates a data set with no file and no agent session, which getType reports as DIFF, using a
   * fresh warning list and default load options.
   */
  public Database(@NotNull FilterManager session, @NotNull ActivatedLicense reporter) {
    this(session, null, new WarningList(), null, LoadOptions.defaults(), reporter);
  }
  
  /**
   * Loading happens inside the constructor, so this call blocks until the file is read and fails
   * with WrappingException on any load error.
   */
  public Database(@NotNull FilterManager session, @NotNull File file, @NotNull ActivatedLicense reporter) {
    this(session, file, new WarningList(), null, LoadOptions.defaults(), reporter);
  }

  public Database(
      @NotNull FilterManager session,
      @Nullable File file,
      @NotNull WarningList warnings,
      @Nullable AgentSession agentSession,
      @NotNull LoadOptions options,
      @NotNull ActivatedLicense reporter) {
    this.stateSubject = BehaviorSubject.create();
    this.context = new ArrayPool();
    // A data set comes from at most one source; getType depends on this and checks the agent
    // session first.
    Preconditions2.assertTrue(file == null || agentSession == null);
    this.file = file;
    this.liveController = agentSession;
    this.session = session;
    this.reporter = reporter;
    // getType reads file and liveController, so both must be assigned above this line; this
    // session is published only at the end through setState, after the loaders have written into
    // it.
    this.state = new ProfilingSession(getType(), this.session.getFilterSet(), ObfuscationMapper.create(options.type), context);

    String fileDescription = "null";
    if (file != null) {
      final long fileSize = file.length();
      // Example: a 2048-byte file logs its absolute path, then size= followed by the two formatted
      // forms of 2048.
      fileDescription = file.getAbsolutePath() + " size=" + TimeLabels.formatSize(fileSize) + " (" + TimeLabels.formatBytes(fileSize) + ")";
    }
    Logger2.info("snapshot_outer: starting: " + fileDescription);
    long start = System.currentTimeMillis();

    // Supplies the text used in InvalidSnapshotException: the file's message for snapshots, or a
    // fixed stream message for data that does not come from a file.
    this.source = file != null ? new InvalidSnapshotException.FileErrorMessage(file) : () -> "Bad stream from profiled application";

    // Registration happens before loading, under the same lock getAll takes, because the set is
    // shared by all instances.
    synchronized (instances) {
      instances.add(this);
    }

    if (this.file != null) {
      AnalysisProgress.getInstance().setTitle("Snapshot " + this.file.getName());
      try {
        SnapshotInfo dataFile = SnapshotInfo.open(this.file);
        dataFile.validate();
        // The header goes into the profile context before any loader runs; getHeader reads it back
        // from there later.
        state.getContext().setDataFile(dataFile);
        String platform = dataFile.getPlatform();
        final StorageFormat storageType = dataFile.storageFormat;
        // Only AlveRo-format snapshots choose between two loaders by version. PHD and JFR get a
        // no-op loader because their own loaders below fill the state directly.
        if (storageType == StorageFormat.HPROF_ALVERO) {
          loader = dataFile.isBeforeVersion94() ? new TelemetryWriter(source, state) : new TableRecordDispatcher(source, state);
          Logger2.info("Loader for AlveRo snapshot: " + FileUtils.toDisplayString(file));
          // A non-null platform from the header is checked against the license; on failure the
          // supplied SnapshotException is thrown and then wrapped by the catch below.
          if (platform != null) LicenseUtil.throwIfPlatformExpired(reporter, platform, () -> new SnapshotException(LicenseUtil.buildPlatformMessage("To open a snapshot produced on", platform)));
        } else if (storageType == StorageFormat.HPROF_VANILLA) {
          Logger2.info("Loader for vanilla HPROF: " + FileUtils.toDisplayString(file));
          // Plain HPROF uses a collector that receives the whole Database, not only the session.
          loader = new TelemetryCollector(this, state);
        } else if (storageType == StorageFormat.PHD) {
          Logger2.info("Loader for PHD: " + FileUtils.toDisplayString(file));
          loader = new TableStreamReader() {};
        } else if (storageType == StorageFormat.JFR) {
          Logger2.info("Loader for JFR: " + FileUtils.toDisplayString(file));
          loader = new TableStreamReader() {};
        } else throw new UnexpectedValueException(storageType);
        AnalysisProgress progress = AnalysisProgress.getInstance();
        // The listener runs on each progress change during loading and is removed in finally, so a
        // failed load does not leave it attached to the shared progress instance.
        ChangeListener listener = createModificationListener(file, storageType);
        progress.addChangeListener(listener);
        try {
          if (storageType == StorageFormat.PHD) {
            memPart = new PhdLoader(state, file, warnings, context).getMemPart();
          } else if (storageType == StorageFormat.JFR) {
            // JFR data has no heap part; the platform comes from the OS name the recording wrote
            // into the properties, so this license check can only run after loading.
            JfrLoader.loadRecording(file, state);
            memPart = null;
            String pltform = LicenseUtil.platformOf(state.getProperties().getOsName());
            if (pltform != null) {
              LicenseUtil.throwIfPlatformExpired(reporter, pltform, () -> new SnapshotException(LicenseUtil.buildPlatformMessage("To open a snapshot produced on", pltform)));
            }
          }
          else {
            memPart = new HprofSnapshotLoader(file, loader, warnings, options, dataFile, state, context).getMemPart();
            // onEnd is called only in this branch and only after the HPROF loader returns
            // normally; the PHD and JFR paths never call it.
            loader.onEnd();
          }
        } finally {
          progress.removeChangeListener(listener);
        }
        // describe(false) gives table names and row counts without record detail.
        Logger2.info("Loader finished:\ndb stats:\n" + Strings.indent("  ", describe(false)));
      } catch (Exception e) {
        // Every failure leaves the constructor as WrappingException; by then the instance has
        // already been added to instances.
        throw new WrappingException(e);
      }
    } else {
      this.memPart = null;
      // Without a file there is no heap part, and the loader is a table dispatcher over the
      // initial session; load() creates its own dispatcher for each stream.
      loader = new TableRecordDispatcher(source, state);
    }

    if (memPart != null) {
      state.setMemPart(memPart);
    }

    // The listener is kept in a field so dispose can remove the same instance; until then every
    // filter change triggers refresh.
    refreshListener = this::refresh;
    this.session.addListener(refreshListener);

    // setState asserts it is not on the event thread, so the constructor must also be called off
    // that thread.
    setState(state);

    // Elapsed time is integer-divided, so 2500 ms is logged as 2 sec.
    Logger2.info("snapshot_outer: done in " + (System.currentTimeMillis() - start) / 1000 + " sec: " + (file != null ? file.getAbsoluteFile() : "null"));
  }

  /**
   * Shared registry read by getAll; every access is synchronized on the set itself.
   */
  private static @NotNull final WeakSet<Database> instances = new WeakSet<>();
  private final File file;
  private final @Nullable AgentSession liveController;
  private boolean disposed;
  private final @Nullable Heap memPart;
  public final @NotNull TableStreamReader loader;

  /**
   * Checks the agent session first, then the file; an instance with neither is DIFF. UNDEFINED is
   * never returned here.
   */
  public @NotNull DatabaseType getType() {
    if (liveController != null) return DatabaseType.LIVE;
    if (file != null) return DatabaseType.SNAPSHOT;
    return DatabaseType.DIFF;
  }

  /**
   * Holds the latest published session; it is created first in the constructor so that setState
   * can emit.
   */
  private @NotNull final BehaviorSubject<ProfilingSession> stateSubject;
  private @NotNull ProfilingSession state;

  public @NotNull Observable<ProfilingSession> getProfilingSessions() {
    return observeState();
  }

  public @NotNull Observable<ProfilingSession> observeState() {
    BehaviorSubject stateSubject = this.stateSubject;
    if (stateSubject == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return stateSubject;
  }

  public @NotNull ProfilingSession getState() {
    ProfilingSession current = this.state;
    if (current == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return current;
  }

  /**
   * Must run off the event thread. The new state is initialized before it is stored and published,
   * so subscribers never see an uninitialized state.
   */
  @Asserted
  private void setState(@NotNull ProfilingSession state) {
    Preconditions2.assertNotOnEventThread();
    if(state == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // initialize runs before the new object replaces state, so getState callers also never receive
    // an uninitialized session.
    state.initialize();
    this.state = state;
    stateSubject.onNext(this.state);
  }

  @NotNull private final ArrayPool context;

  public @NotNull ArrayPool getContext() {
    ArrayPool result = this.context;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private @NotNull final InvalidSnapshotException.ErrorMessageProvider source;
  private final @NotNull FilterManager.FilterListener refreshListener;

  public @NotNull ActivatedLicense getReporter() {
    ActivatedLicense result = this.reporter;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Captures the file's length and modification time once, when the listener is created before
   * loading. On non-Windows systems with a plain HPROF file, each progress change compares them
   * with the current values. Example: a file that grows from 1000 to 1200 bytes mid-load makes the
   * next progress change throw InvalidSnapshotException. Other formats, and Windows, get a
   * listener that does nothing.
   */
  private static @NotNull ChangeListener createModificationListener(@NotNull File file, @NotNull StorageFormat type) {
    if(file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if(type == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    ChangeListener listener;
    if (!ProfilerConfig.isWindows && type == StorageFormat.HPROF_VANILLA) {
      long size = file.length();
      long time = file.lastModified();
      listener = e -> {
        if (file.length() != size || file.lastModified() != time) {
          throw new InvalidSnapshotException(file, "an external modification to the file being loaded has been detected");
        }
      };
    } else {
      listener = e -> {};
    }

    if (listener != null) {
      return listener;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Returns a new array filled under the lock, so callers can iterate it while other instances are
   * created.
   */
  public static @NotNull Database[] getAll() {
    synchronized (Database.instances) {
      Database[] databases = Database.instances.stream()
          .map(Preconditions2::requireNonNull)
          .toArray(Database[]::new);
      if (databases == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return databases;
    }
  }

  /**
   * Builds a multi-line summary with one line per table: its name and, for list-like tables, the
   * row count. With dataOnly, meta messages and per-record detail are added. All counter tables
   * are summed into a single Counter line.
   */
  public final @NotNull String describe(boolean dataOnly) {
    final ProfileData profile = state.getContext();
    StringBuilder s = new StringBuilder();
    Database.appendTable(dataOnly, s, profile.getAllocInfo());
    Database.appendTable(dataOnly, s, profile.getCallCountingTable());
    Database.appendTable(dataOnly, s, profile.getClassAndMethodTable());
    Database.appendTable(dataOnly, s, profile.getCodePoints());
    Database.appendTable(dataOnly, s, profile.getCounterDefinitionTable());
    Database.appendTable(dataOnly, s, profile.getObjectCountingTable());
    long sampleCountTotal = 0;
    long capacityTotal = 0;
    StringBuilder detail = new StringBuilder();

    // Per-node detail goes into a separate buffer and is appended only with dataOnly; otherwise
    // only the totals remain. Example: nodes with sample counts 30 and 10 and capacities 100 and
    // 50 give Counter: 40/150.
    Iterable<CounterTable> nodes = profile.getNodes();
    for (CounterTable nodeInfo : nodes) {
      capacityTotal += nodeInfo.getCapacity();
      sampleCountTotal += nodeInfo.getSampleCount();
      Database.appendTable(dataOnly, detail, nodeInfo);
    }
    s.append("Counter: ").append(sampleCountTotal).append("/").append(capacityTotal).append("\n");
    if (dataOnly) s.append(detail);

    Database.appendTable(dataOnly, s, profile.getCpuProfile());
    Database.appendTable(dataOnly, s, profile.getMetaTable());
    Database.appendTable(dataOnly, s, profile.getEventStorageTable());
    Database.appendTable(dataOnly, s, profile.getEventTablesTable());
    Database.appendTable(dataOnly, s, profile.getExceptionTable());
    Database.appendTable(dataOnly, s, profile.getFrameTable());
    Database.appendTable(dataOnly, s, profile.getGenerations());
    Database.appendTable(dataOnly, s, profile.getInstanceCountTable());
    Database.appendTable(dataOnly, s, profile.getMethodTable());
    Database.appendTable(dataOnly, s, profile.getMonitors());
    Database.appendTable(dataOnly, s, profile.getProfilingModeTable());
    Database.appendTable(dataOnly, s, profile.getProperties());
    Database.appendTable(dataOnly, s, profile.getStrings());
    Database.appendTable(dataOnly, s, profile.getThreadFrameTable());
    Database.appendTable(dataOnly, s, profile.getThreadProfilingTable());
    Database.appendTable(dataOnly, s, profile.getThreadTable());
    String result = s.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  /**
   * The count comes from whichever of RecordList, LongValueTable or CpuProfilingTable the table
   * is; any other type prints its name alone. The name is the meta class name with a trailing
   * Proto and then Table removed, so DatabaseMetaTableProto prints as DatabaseMeta.
   */
  private static void appendTable(boolean dataOnly, @NotNull StringBuilder s, @NotNull MetaRecordList<?, ?> table) {
    if(s == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if(table == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    @Nullable String count = null;
    if (table instanceof RecordList) {
      count = String.valueOf(((RecordList) table).size());
    } else if (table instanceof LongValueTable) {
      count = String.valueOf(((LongValueTable) table).getSize());
    } else if (table instanceof CpuProfilingTable) {
      count = String.valueOf(((CpuProfilingTable) table).size());
    }

    GeneratedMessage meta = table.getMeta();
    s.append(Strings.removeSuffix(Strings.removeSuffix(meta.getClass().getSimpleName(), "Proto"), "Table"));
    if (count != null) {
      s.append(": ").append(count);
    }

    s.append("\n");
    // EmptyTable and ProfilingModeTable print their meta even without dataOnly; an empty meta text
    // adds nothing.
    if (dataOnly || table instanceof EmptyTable || table instanceof ProfilingModeTable) {
      String metaInfo = meta.toString();
      if (!metaInfo.isEmpty()) {
        s.append(Strings.indent("  ", metaInfo));
      }

    }
  }

  /** The property table (of the graph model) holds only its meta message; it is printed like the others. */
  private static void appendTable(boolean dataOnly, @NotNull StringBuilder s, @NotNull com.alvero.graph.PropertyTable table) {
    // Unlike the general overload, this one prints no row count, and shows the meta only with
    // dataOnly.
    GeneratedMessage meta = table.getMeta();
    s.append(Strings.removeSuffix(Strings.removeSuffix(meta.getClass().getSimpleName(), "Proto"), "Table")).append("\n");
    if (dataOnly) {
      String metaInfo = meta.toString();
      if (!metaInfo.isEmpty()) {
        s.append(Strings.indent("  ", metaInfo));
      }
    }
  }

  private static void appendTable(boolean dataOnly, @NotNull StringBuilder s, @NotNull CounterDefinitionTable table) {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (table == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // The cast selects the general overload for the header line; without it this method would call
    // itself.
    appendTable(dataOnly, s, (MetaRecordList<?, ?>) table);
    if (!dataOnly) return;
    // Each record prints its class's simple name, then its text indented by four spaces.
    table.forEachRecord((i, nodeRecord) -> {
      s.append("  ").append(nodeRecord.getClass().getSimpleName()).append("\n");
      s.append(Strings.indent("    ", nodeRecord.toString()));
    });
  }

  private static void appendTable(boolean dataOnly, @NotNull StringBuilder s, @NotNull EventStorage table) {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (table == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    appendTable(dataOnly, s, (MetaRecordList<?, ?>) table);
    if (!dataOnly) return;
    // Mutable holders are used because the lambda cannot assign the method's local variables.
    PortHolder countHolder = new PortHolder();
    LongCounter sumHolder = new LongCounter();
    PortHolder maxHolder = new PortHolder();
    table.forEachRecord((i, valueTable) -> {
      countHolder.increment();
      int len = valueTable.getValueCount();
      sumHolder.add(len);
      maxHolder.set(Math.max(maxHolder.get(), len));
    });
    s.append("  values length: total=");
    s.append(sumHolder);
    s.append(" avg=");
    // The average uses integer division and is 0 when there are no value tables. Example: lengths
    // 2, 4 and 9 give total=15 avg=5 max=9.
    s.append(countHolder.get() > 0 ? sumHolder.get() / (long) countHolder.get() : 0L);
    s.append(" max=");
    s.append(maxHolder);
    s.append("\n");
    s.append("  values size: ");
    // Integer arithmetic: the total times 4, divided by 1048576 and truncated. A total of 524288
    // prints 2 MB, and any total under 262144 prints 0.
    s.append(sumHolder.get() * (long) 4 / (long) 1048576);
    s.append(" MB");

    s.append("\n");
  }

  /**
   * Reads the mod count from the meta table of whichever session is current at the time of the
   * call.
   */
  public int getModCount() {
    DatabaseMetaTableProto meta = state.getMetaTable().getMeta();
    return meta.getModCount();
  }

  public void applyConfig(@NotNull MappingSource mapping) {
    if (mapping == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The task reads state when it runs, not when applyConfig is called. It keeps the current
    // environment and swaps in a mapper built from the given source.
    EventDispatch.runTask(() -> {
      ObfuscationMapper remapper = ObfuscationMapper.create(mapping);
      ProfilingSession newState = new ProfilingSession(state, state.getEnvironment(), null, remapper);
      setState(newState);
    });
  }

  private void refresh() {
    EventDispatch.runTask(() -> {
      // Rebuilds the session with the filter manager's current filter set and the existing mapping
      // config, so only the filters change.
      ProfilingSession newState = new ProfilingSession(state, session.getFilterSet(), null, state.getConfig());
      setState(newState);
    });
  }

  /**
   * Must run off the event thread. Records are read into a copy of the state, and that copy is
   * published only if reading succeeds. On an IOException the current state is left unchanged.
   */
  @Asserted
  public void load(@NotNull InputStream in) {
    Preconditions2.assertNotOnEventThread();

    if(in == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    ProfilingSession newState = new ProfilingSession(state, state.getEnvironment(), null, state.getConfig());
    try {
      new TableRecordDispatcher(source, newState).read(in, Utils.noOpConsumer());
    } catch (IOException e) {
      // Only IOException is translated here, carrying source so the message names the file or the
      // stream. Any other exception also propagates before setState, so it too leaves state
      // unchanged.
      throw new InvalidSnapshotException(source, e);
    }
    setState(newState);
  }

  /**
   * Lists the current event table's non-null strings as [index] value lines. Once more than limit
   * values have been written, a skip marker ends the list, unless the current index is the last
   * one, which is printed instead. Example: limit 2 and ten non-null strings print indices 0, 1
   * and 2, then the marker at index 3. A null limit prints all of them.
   */
  public void appendStrings(@NotNull StringBuilder buf, @Nullable Integer limit) {
    if(buf == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    int count = 0;
    StringTable table = state.getEventTable();
    int size = table.size();
    for (int i = 0; i < size; i++) {
      String value = table.getRecord(i);
      if (value == null) continue;
      if (limit != null && count > limit && i != size - 1) {
        buf.append("...skip...\n");
        break;
      }
      buf.append('[').append(i).append("] ").append(value).append('\n');
      count += 1;
    }
  }

  public @Nullable AgentSession getLiveController() {
    return this.liveController;
  }

  public @Nullable AgentSession getAgentSession() {
    return getLiveController();
  }

  /**
   * liveController is null unless getType is LIVE.
   */
  public @NotNull AgentSession requireLiveController() {
    AgentSession result = Preconditions2.requireNonNull(this.liveController);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  public @Nullable File getFile() {
    return this.file;
  }

  /**
   * file is null unless getType is SNAPSHOT.
   */
  public @NotNull File requireFile() {
    File result = Preconditions2.requireNonNull(this.file);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  public static @NotNull String describeFile(@NotNull File f) {
    if(f == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    String result = FileUtils.toDisplayString(f);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  /**
   * Only detaches the filter listener and sets the flag; the instance stays in instances and its
   * session stays readable. It is synchronized with isDisposed so that the flag is seen across
   * threads.
   */
  public synchronized void dispose() {
    this.disposed = true;
    session.removeListener(refreshListener);
  }

  public synchronized boolean isDisposed() {
    return this.disposed;
  }

  public @Nullable Heap getMemPart() {
    return this.memPart;
  }

  /**
   * memPart is null for JFR snapshots and for data sets without a file; for other snapshots it is
   * whatever the heap loader returned.
   */
  public @NotNull Heap requireMemPart() {
    Heap result = Preconditions2.requireNonNull(this.memPart);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  public boolean hasMemPart() {
    return memPart != null;
  }

  public @NotNull SnapshotInfo getHeader() {
    SnapshotInfo result = Preconditions2.requireNonNull(state.getContext().getSnapshotInfo());
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  public boolean isCompressed() {
    return state.getContext().isTruncated();
  }

  public boolean isPhd() { return state.getContext().isPhd(); }

  /** A plain HPROF dump (not written by the profiler). */
  public boolean isHprof() { return state.getContext().isHprofVanilla(); }

  public boolean isJfr() {
    return state.getContext().isJfr();
  }

  /**
   * A live data set asks the agent's status and does not fall back to the session's mode; a null
   * from either source ends in IllegalStateException.
   */
  public @NotNull AllocationProfilingMode getAllocationProfilingMode() {
    if (this.liveController != null) {
      AllocationProfilingMode mode = this.liveController.getStatus().getAllocationProfilingMode();
      if (mode != null) {
        return mode;
      }
    } else {
      AllocationProfilingMode mode = this.state.getAllocationMode();
      if (mode != null) {
        return mode;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Anything without an agent session, DIFF included, goes through getHeader, which throws rather
   * than return null when the context holds no snapshot info.
   */
  public @Nullable String getPlatform() {
    if (liveController != null) {
      return liveController.getAgentInfo().getPlatform();
    } else {   // snapshot
      SnapshotInfo header = this.getHeader();
      return header.getPlatform();
    }
  }

  @Override
  public String toString() {
    return "Database@" + Integer.toHexString(this.hashCode()) + "{" +
        "file=" + this.file +
        " controller=" + this.liveController +
        '}';
  }

  public @NotNull ProfilingSession getProfilingSession() { return getState(); }

  // Names under which the views read the current session.
  public @NotNull ProfilingSession getCurrent() { return getState(); }

  public @NotNull Observable<ProfilingSession> observeCurrent() { return observeState(); }

  /**
   * Further aliases of getState; each returns the same current session.
   */
  public @NotNull ProfilingSession getData() { return getState(); }
  public @NotNull ProfilingSession getJvm() { return getState(); }

  /** The session the IDE navigator opens a name column's class in (ae/calltree/ColumnRenderers). */
  public @NotNull ProfilingSession getName() { return getState(); }
}
