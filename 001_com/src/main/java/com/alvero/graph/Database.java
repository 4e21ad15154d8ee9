/*
 * Holds one set of profiling data, which comes from a snapshot file, from a live agent session, or
 * from neither (detached). The constructor chooses a reader by heap format and loads the file
 * while a modification guard watches progress events. It then publishes the first
 * ProfilingContext. Later filter changes and stream loads build a new ProfilingContext and swap it
 * in through setState, which emits it on both observable streams. A static weak set tracks every
 * constructed instance, and a Cleaner frees the native database handle once the object becomes
 * unreachable.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.alvero.AgentSettings;
import com.alvero.Natives;
import com.alvero.reference.ClassResolver;
import com.alvero.reference.FilterSpec;
import com.alvero.graph.InvalidSnapshotException.ErrorSource;
import com.alvero.graph.InvalidSnapshotException.FileErrorSource;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.alloc.HeapFormat;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.dump.lookup.MemPartLoader;
import com.alvero.dump.lookup.PhdMemPartLoader;
import com.alvero.jfr.convert.JfrConverter;
import com.alvero.license.License;
import com.alvero.license.LicenseFactory;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.DatabaseMetaTableProto;
import com.alvero.ui.FilterManager;
import com.alvero.ui.ProgressModel;
import com.alvero.ui.format.SizeFormatter;
import com.alvero.util2.ByteCounter;
import com.alvero.util2.Checks;
import com.alvero.util2.Cleaner;
import com.alvero.util2.Counter;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.Log;
import com.alvero.support.StringUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.support.WeakSet;
import com.alvero.errors.WrappedException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Database {

  @NotNull
  public AllocationProfilingMode getAllocationProfilingMode() {
    // With a live session the mode comes from the agent's current status; otherwise it is the mode
    // stored in the ProfilingContext.
    AllocationProfilingMode result;
    if (controller != null) {
      result = controller.getStatus().getAllocationMode();
    } else {
      result = state.getAllocationMode();
    }
    return result;
  }

  public boolean isAllocationProfiling() {
    AllocationProfilingMode mode = getAllocationProfilingMode();
    return AllocationModes.isRecordingMode(mode);
  }

  public Database(@NotNull com.alvero.ui.FilterManager connection, @NotNull License errorHandler) {
    // Detached: with no file and no session, the loader becomes a StreamTableReader and no heap
    // part is loaded.
    this(connection, null, new LoadResult(), null, HeapIndex.createDefault(), errorHandler);
  }

  public Database(@NotNull com.alvero.ui.FilterManager connection,
                  @NotNull File file, @NotNull License errorHandler) {
    this(connection, file, new LoadResult(), null, HeapIndex.createDefault(), errorHandler);
  }

  public Database(@NotNull com.alvero.ui.FilterManager connection,
                  @Nullable File file,
                  @NotNull LoadResult loadResult,
                  @Nullable com.alvero.agent.session.AgentSession controller,
                  @NotNull HeapIndex heapIndex,
                  @NotNull License errorHandler) {
    this.stateSubject = BehaviorSubject.create();
    this.stateChanges = PublishSubject.create();
    this.cache = new IntArrayPool();
    // A file and a live session exclude each other; passing both hits Checks.fail before any state
    // is built.
    if (file != null && controller != null) {
      Checks.fail();
    }
    this.connection = connection;
    this.errorHandler = errorHandler;
    // The first flag is true for a live session, and the second is true only when neither a file
    // nor a session is given; the filter set comes from the connection and the class resolver from
    // the heap index mode.
    this.state = new ProfilingContext(
      controller != null,
      controller == null && file == null,
      this.connection.getFilterSet(),
      ClassResolver.resolve(heapIndex.mode),
      this.cache);
    String fileInfo;
    if (file != null) {
      long length = file.length();
      fileInfo = file.getAbsolutePath() + " size=" + SizeFormatter.formatSize(length) + " ("
                 + SizeFormatter.formatBytes(length) + ")";
    } else {
      fileInfo = "null";
    }
    Log.logger.info("snapshot_outer: starting: " + fileInfo);
    long now = System.currentTimeMillis();
    this.snapshotFile = file;
    this.controller = controller;
    // This source labels bad input in errors: the snapshot file itself, or a fixed message for
    // data streamed from the profiled application.
    ErrorSource source = file != null
      ? new FileErrorSource(file)
      : () -> "Bad stream from profiled application";
    this.streamSource = source;
    // The native handle is kept in no field; only the Cleaner action holds it and frees it after
    // this Database becomes unreachable, and a zero handle fails at once.
    long ptr = Natives.createDatabase();
    if (ptr == 0L) Checks.fail();
    Cleaner.get().register(this, () -> Natives.deleteDatabaseImpl(ptr));
    // The lock is the same one getOpenDatabases takes, so registration and listing never
    // interleave.
    synchronized (openDatabases) {
      openDatabases.add(this);
    }
    HeapSnapshot memPart = null;
    if (this.snapshotFile != null) {
      ProgressModel.getCurrent().setDescription("Snapshot " + snapshotFile.getName());
      SnapshotFiles header;
      try {
        // The header is validated and stored in the snapshot data before the reader is chosen,
        // which is what later lets getHeader succeed for a file database.
        header = SnapshotFiles.of(this.snapshotFile);
        header.validate();
        state.getState().setDumpInfo(header);
        String platform = header.getPlatform();
        HeapFormat format = header.format;
        // AlveRo snapshots pick their reader by compression; the platform check runs afterwards
        // and throws if the license does not cover snapshots from that platform.
        if (format == HeapFormat.HPROF_ALVERO) {
          this.loader = header.isCompressed()
            ? new ProfileTableWriter(streamSource, state)
            : new StreamTableReader(streamSource, state);
          Log.logger.info("Loader for AlveRo snapshot: " + FileUtils.describe(this.snapshotFile));
          if (platform != null) {
            LicenseFactory.throwIfUnsupportedAdvanced(errorHandler, platform,
                                                      () -> new FileAccessException(
                                                        LicenseFactory
                                                          .buildAdvancedMessage(
                                                            "To open a snapshot produced on",
                                                            platform)));
          }
        } else if (format == HeapFormat.HPROF_VANILLA) {
          Log.logger.info("Loader for vanilla HPROF: " + FileUtils.describe(this.snapshotFile));
          // Vanilla HPROF is read by a TelemetryPublisher bound to this Database while it is still
          // being constructed.
          this.loader = new TelemetryPublisher(this, state);
        } else if (format == HeapFormat.PHD) {
          Log.logger.info("Loader for PHD: " + FileUtils.describe(this.snapshotFile));
          // PHD and JFR get an anonymous TableReader with no overrides; their data is loaded
          // further down by PhdMemPartLoader and JfrConverter, not through this reader.
          this.loader = new TableReader() {

          };
        } else if (format == HeapFormat.JFR) {
          Log.logger.info("Loader for JFR: " + FileUtils.describe(this.snapshotFile));
          this.loader = new TableReader() {

          };
        } else {
          // Any other format aborts, and like every exception in this block it leaves the
          // constructor wrapped in WrappedException.
          throw new UnsupportedOsException(format);
        }
        ProgressModel progress = ProgressModel.getCurrent();
        // The guard is checked on each progress change during loading and removed in finally, so
        // it does not outlive the load even when loading throws.
        ChangeListener modListener = createModificationGuard(file, format);
        progress.addListener(modListener);
        try {
          if (format == HeapFormat.PHD) {
            memPart = new PhdMemPartLoader(state, file, loadResult, cache).getMemPart();
          } else if (format == HeapFormat.JFR) {
            // JFR leaves memPart null; its license check uses the platform found in the converted
            // CPU samples and is skipped when platformPrefix returns null.
            JfrConverter.convert(file, state);
            String jfrPlatformPrefix
              = LicenseFactory.platformPrefix(state.getCpuSamples().getPlatform());
            if (jfrPlatformPrefix != null) {
              LicenseFactory.throwIfUnsupportedAdvanced(
                errorHandler, jfrPlatformPrefix,
                () -> new FileAccessException(LicenseFactory
                                                .buildAdvancedMessage(
                                                  "To open a snapshot produced on",
                                                  jfrPlatformPrefix)));
            }
          } else {
            // Both HPROF formats go through MemPartLoader with the reader chosen above, and
            // onFinish runs only after the heap part has loaded without throwing.
            MemPartLoader memLoader = new MemPartLoader(
              file, this.loader, loadResult, heapIndex, header, state, cache);
            memPart = memLoader.getMemPart();
            this.loader.onFinish();
          }
        } finally {
          progress.removeListener(modListener);
        }
        Log.logger.info("Loader finished:\n" +
                        "db stats:\n" + StringUtils.indent("  ", dbStats(false)));
      } catch (Exception e) {
        throw new WrappedException(e);
      }
    } else {
      // With no file there is nothing to load yet; data arrives later through this reader or
      // through loadFromStream.
      this.loader = new StreamTableReader(streamSource, state);
    }
    this.memPart = memPart;
    // From here on, each filter change on the connection rebuilds the state; dispose removes this
    // listener again.
    modificationListener = this::reloadSnapshot;
    connection.addListener(modificationListener);
    // Only stateSubject receives the initial state; stateChanges emits later replacements only.
    stateSubject.onNext(state);
    Log.logger.info("snapshot_outer: done in " +
                    ((System.currentTimeMillis() - now) / 1000) + " sec: " +
                    (file != null ? file.getAbsoluteFile() : "null"));
  }

  @NotNull
  private final BehaviorSubject<ProfilingContext> stateSubject;

  @NotNull
  public Observable<ProfilingContext> getStates() {
    return this.stateSubject;
  }

  @NotNull
  private final PublishSubject<ProfilingContext> stateChanges;

  @NotNull
  public Observable<ProfilingContext> getStateChanges() {
    return this.stateChanges;
  }

  @NotNull
  public ProfilingContext getState() {
    return this.state;
  }

  @NotNull
  public ProfilingContext getProfilingContext() {
    return this.state;
  }

  @NotNull
  private ProfilingContext state;

  /**
   * Must run off the event thread; the new state is reset before it is stored and emitted on both
   * streams, so no subscriber receives it before the reset.
   */
  private void setState(@NotNull ProfilingContext state) {
    ThreadAsserts.assertNotOnEdt();
    state.reset();
    this.state = state;
    stateSubject.onNext(this.state);
    stateChanges.onNext(this.state);
  }

  @NotNull
  public final TableReader loader;

  @NotNull
  private final FilterManager connection;

  @NotNull
  private final FilterManager.FilterListener modificationListener;

  @NotNull
  private final IntArrayPool cache;

  @NotNull
  public IntArrayPool getCache() {
    return cache;
  }

  @NotNull
  private final License errorHandler;

  @NotNull
  public License getErrorHandler() {
    return errorHandler;
  }

  @NotNull
  private final ErrorSource streamSource;

  // Only vanilla HPROF files are watched for changes while they are being loaded
  @NotNull
  private static ChangeListener createModificationGuard(@NotNull File file,
                                                        @NotNull HeapFormat header) {
    ChangeListener rc;
    if (AgentSettings.flagThree || header != HeapFormat.HPROF_VANILLA) {
      rc = e -> {
      };
    } else {
      // Length and modification time are captured once, when the guard is built, and compared on
      // each progress event; any difference aborts the load with InvalidSnapshotException.
      long length0 = file.length();
      long mtime0 = file.lastModified();
      rc = new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {
          long length = file.length();
          long mtime = file.lastModified();
          if ((length != length0 || mtime != mtime0)) {
            throw new InvalidSnapshotException(file,
                                               "an external modification to the file being loaded has been detected");
          }
        }
      };
    }
    return rc;
  }

  @NotNull
  private static final WeakSet<Database> openDatabases = new WeakSet<>();

  @NotNull
  public static Database[] getOpenDatabases() {
    synchronized (openDatabases) {
      // The members are copied into an array under the lock, so callers can iterate the result
      // without holding it.
      @NotNull Database[] result = openDatabases.stream()
                                                .map(Objects::requireNonNull)
                                                .toArray(Database[]::new);
      return result;
    }
  }

  @NotNull
  public String dbStats(boolean detailed) {
    SnapshotData db = this.state.getState();
    StringBuilder result = new StringBuilder();
    Database.appendTable(detailed, result, db.getAllocInfoTable());
    Database.appendTable(detailed, result, db.getAllocObjectCountTable());
    Database.appendTable(detailed, result, db.getAllocPointTable());
    Database.appendTable(detailed, result, db.getCallCountTable());
    Database.appendTable(detailed, result, db.getCodePointTable());
    Database.appendRecordTable(detailed, result, db.getCounterDefinitionTable());
    long usedCounterDataPoints = 0L;
    long totalCounterDataPoints = 0L;
    StringBuilder threadCounters = new StringBuilder();
    for (CounterTable counters : db.getThreadList()) {
      // Capacity and sample count are summed over all threads, so two threads with capacity 1000
      // and 300 and 50 samples print "Counter: 350/2000".
      totalCounterDataPoints += counters.getCapacity();
      usedCounterDataPoints += counters.getSampleCount();
      Database.appendTable(detailed, threadCounters, counters);
    }
    result.append("Counter: ").append(usedCounterDataPoints).append("/").append(
      totalCounterDataPoints).append("\n");
    if (detailed) {
      result.append(threadCounters);
    }
    Database.appendTable(detailed, result, db.getCpuProfilingTable());
    Database.appendTable(detailed, result, db.getHeap());
    Database.appendArrayTable(detailed, result, db.getTimelineTable());
    Database.appendRecordTable(detailed, result, db.getThreads());
    Database.appendTable(detailed, result, db.getExceptionTable());
    Database.appendTable(detailed, result, db.getFieldTable());
    Database.appendTable(detailed, result, db.getGenerationTable());
    Database.appendTable(detailed, result, db.getInstanceCountTable());
    Database.appendTable(detailed, result, db.getClassTable());
    Database.appendTable(detailed, result, db.getMonitorTable());
    Database.appendTable(detailed, result, db.getProfilingModeTable());
    Database.appendTable(detailed, result, db.getPropertyTable());
    Database.appendTable(detailed, result, db.getLoaderTable());
    Database.appendRecordTable(detailed, result, db.getStringTable());
    Database.appendTable(detailed, result, db.getObjectTable());
    Database.appendTable(detailed, result, db.getSymbolTable());
    Database.appendTable(detailed, result, db.getMarkerTable());
    return result.toString();
  }

  private static void appendTable(boolean detailed, @NotNull StringBuilder result,
                                  @NotNull IndexedTable<?, ?> table) {
    // The count suffix depends on the table type and is tested in this order: record count, then
    // array size, then CPU table size; any other table prints its name alone.
    String suffix = null;
    if (table instanceof RecordTable) {
      suffix = String.valueOf(((RecordTable) table).getRecordCount());
    } else if (table instanceof AbstractLongTable) {
      suffix = String.valueOf(((AbstractLongTable) table).getSize());
    } else if (table instanceof CpuProfilingTable) {
      suffix = String.valueOf(((CpuProfilingTable) table).size());
    }
    GeneratedMessage meta = table.getMeta();
    // removeSuffix is applied for "Proto" first and then for "Table" on the meta message's simple
    // class name.
    result.append(
      StringUtils.removeSuffix(StringUtils.removeSuffix(meta.getClass().getSimpleName(), "Proto"),
                               "Table"));
    if (suffix != null) {
      result.append(": ").append(suffix);
    }
    result.append("\n");
    // EmptyTable and ProfilingModeTable always print their meta message; other tables print it
    // only in detailed mode, and an empty text adds nothing.
    if (detailed || table instanceof EmptyTable || table instanceof ProfilingModeTable) {
      String s = meta.toString();
      if (!s.isEmpty()) {
        result.append(StringUtils.indent("  ", s));
      }
    }
  }

  private static void appendRecordTable(boolean detailed,
                                        @NotNull StringBuilder result,
                                        @NotNull RecordTable table) {
    appendTable(detailed, result, table);
    if (detailed) {
      // In detailed mode each record follows as its class name, then its text indented one level
      // deeper.
      table.forEachEntry((i, m) -> {
        result.append("  ").append(m.getClass().getSimpleName()).append("\n");
        result.append(StringUtils.indent("    ", m.toString()));
      });
    }
  }

  private static void appendArrayTable(boolean detailed,
                                       @NotNull StringBuilder result,
                                       @NotNull ArrayTable table) {
    appendTable(detailed, result, table);
    if (detailed) {
      // Counts the entries, sums their value counts and tracks the largest, treating each entry as
      // an EventRecord.
      Counter visited = new Counter();
      ByteCounter valuesLength = new ByteCounter();
      Counter maxLength = new Counter();
      table.forEachEntry((i, entry) -> {
        visited.increment();
        int len = ((EventRecord) entry).getValueCount();
        valuesLength.add(len);
        int cur = maxLength.value();
        maxLength.set(Math.max(cur, len));
      });
      result.append("  ");
      result.append("values length: total=").append(valuesLength)
            .append(" avg=").append(
        visited.value() > 0 ? (valuesLength.total() / visited.value()) : 0)
            .append(" max=").append(maxLength)
            .append("\n");
      result.append("  values size: ")
            .append((valuesLength.total() * Integer.BYTES) / (long) AbstractLongTable.ONE_MB)
            .append(" MB")
            .append("\n");
    }
  }

  public int getModCount() {
    // Read from the meta message of the current state's heap table, so it reflects whichever state
    // setState installed last.
    DatabaseMetaTableProto object = this.state.getHeap().getMeta();
    return object.getModCount();
  }

  /**
   * Rebuilds the state with a new class resolver off the event thread, keeping the agent mode.
   */
  public void updateFilter(@NotNull FilterSpec filterSet) {
    EventDispatch.post(() -> {
      ClassResolver classResolver = ClassResolver.resolve(filterSet);
      setState(new ProfilingContext(this.state, this.state.getAgentMode(), null, classResolver));
    });
  }

  private void reloadSnapshot() {
    // Listener for connection filter changes: it rebuilds from the current state with the
    // connection's filter set, keeps the existing clock, and swaps the result in through setState.
    EventDispatch.post(
      () -> setState(new ProfilingContext(this.state,
                                          this.connection.getFilterSet(),
                                          null,
                                          this.state.getClock())));
  }

  public void loadFromStream(@NotNull InputStream stream) {
    ThreadAsserts.assertNotOnEdt();
    // Reads into a fresh context derived from the current one and swaps it in only after the whole
    // stream is read, so a failed read leaves the current state untouched.
    ProfilingContext result = new ProfilingContext(this.state, this.state.getAgentMode(), null,
                                                   this.state.getClock());
    try {
      new StreamTableReader(this.streamSource, result)
        .read(stream, proto -> {
        });
    } catch (IOException e) {
      // The IOException is rethrown as InvalidSnapshotException labelled with this database's
      // error source.
      throw new InvalidSnapshotException(this.streamSource, e);
    }
    setState(result);
  }

  public void appendStrings(@NotNull StringBuilder result, @Nullable Integer limit) {
    // Despite its name, skipped counts printed strings: with limit 2 and non-null entries 0 to 9,
    // entries 0, 1 and 2 print, then "...skip..." replaces the rest; a null limit prints every
    // non-null entry.
    int skipped = 0;
    StringTable strings = this.state.getStringTable();
    int length = strings.getRecordCount();
    for (int i = 0; i < length; ++i) {
      String s = (String) strings.getEntry(i);
      if (s != null) {
        // The last index is exempt from the cutoff, so a limit reached exactly at the final entry
        // still prints it.
        if (limit != null && skipped > limit && i != length - 1) {
          result.append("...skip...\n");
          return;
        }
        result.append('[').append(i).append("] ").append(s).append('\n');
        ++skipped;
      }
    }
  }

  @Nullable
  private final File snapshotFile;

  @Nullable
  public File getFile() {
    return this.snapshotFile;
  }

  @NotNull
  public File requireFile() {
    if (snapshotFile == null) Checks.fail();
    return this.snapshotFile;
  }

  @Nullable
  private final com.alvero.agent.session.AgentSession controller;

  @Nullable
  public com.alvero.agent.session.AgentSession getController() {
    return this.controller;
  }

  @NotNull
  public com.alvero.agent.session.AgentSession requireController() {
    if (controller == null) Checks.fail();
    return controller;
  }

  public boolean isDetached() {
    // True only for a database built with neither a file nor a session.
    return getFile() == null && getController() == null;
  }

  @NotNull
  public static String describeFile(@NotNull File file) {
    return FileUtils.describe(file);
  }

  private boolean disposed;

  /**
   * Only sets the flag and removes the filter listener; the native handle is freed by the Cleaner,
   * not here.
   */
  public synchronized void dispose() {
    disposed = true;
    this.connection.removeListener(modificationListener);
  }

  public synchronized boolean isDisposed() {
    return disposed;
  }

  @Nullable
  private final HeapSnapshot memPart;

  @Nullable
  public HeapSnapshot getMemPart() {
    return memPart;
  }

  @NotNull
  public HeapSnapshot requireMemPart() {
    if (memPart == null) Checks.fail();
    return memPart;
  }

  public boolean hasMemPart() {
    return memPart != null;
  }

  @NotNull
  public SnapshotFiles getHeader() {
    // Fails when the current state carries no dump info, which the constructor stores only when
    // loading from a file.
    SnapshotFiles header = this.state.getState().getDumpInfo();
    if (header == null) Checks.fail();
    return header;
  }

  public boolean isHprofVanilla() {
    return this.state.getState().isHprofVanilla();
  }

  public boolean hasThreads() {
    return this.state.getState().isDumpValid();
  }

  public boolean isPhd() {
    return this.state.getState().isPhd();
  }

  public boolean isJfr() {
    return this.state.getState().isJfr();
  }

  @Nullable
  public String getPlatform() {
    // Live sessions report the agent's platform; otherwise the header is used, so this fails when
    // no dump info is present.
    if (this.controller != null) {
      return this.controller.getAgentInfo().getPlatform();
    } else {
      return getHeader().getPlatform();
    }
  }

  @Override
  public String toString() {
    return "Database@" + Integer.toHexString(hashCode()) +
           "{" +
           "file=" + snapshotFile +
           " controller=" + controller +
           "}";
  }

}
