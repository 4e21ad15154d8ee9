/*
 * Loads a snapshot stream table by table into the tables of a ProfilingContext, then turns the
 * collected properties and telemetry into metadata records in onStart. readTableRecords decodes
 * one table's records: a non-positive state clears a record, and any other state reads a payload
 * laid out for that table. Thread records fill two index maps that object, monitor, exception,
 * event and thread-state records later use to translate raw references, so thread records must be
 * read before those tables. Property records go into a sparse array keyed by record index, and
 * each telemetry record refills twelve slot values and a key/value map before sampling the
 * counters registered in the constructor. onStart looks properties up by key, infers profiling
 * modes from what the tables already hold, and writes property, database, mode, counter and thread
 * profiling data into the context.
 */
package com.alvero.graph;

import app.hash.IntIntMap;
import com.alvero.control.ProfilingModes;
import com.alvero.protocol.generated.AllocInfoTableProto;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingTableProto;
import com.alvero.protocol.generated.DataType;
import com.alvero.protocol.generated.DatabaseMetaTableProto;
import com.alvero.protocol.generated.EventStorageTableProto;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.KeyValuePairProto;
import com.alvero.protocol.generated.MemoryPoolTypeProto;
import com.alvero.protocol.generated.MetricType;
import com.alvero.protocol.generated.MonitorTableProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.protocol.generated.SnapshotRecordProto;
import com.alvero.protocol.generated.ThreadFrameTableProto;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.util2.Checks;
import com.alvero.util2.IndexedEntry;
import com.alvero.util2.MathUtils;
import com.alvero.util2.SparseArray;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds decoding state across calls: index maps and property entries filled by readTableRecords
 * are read again by later records and by onStart, so one instance serves one snapshot.
 */
public class ProfileTableWriter implements TableReader {
  /**
   * Table numbers passed to readTableRecords. In its deletion path, 8 is reported as unsupported
   * and 12 clears a property entry; every other number goes through getTableHandler.
   */
  private static final int STRING_TABLE = 0;
  private static final int CLASS_TABLE = 1;
  private static final int CALL_STACK_TABLE = 2;
  private static final int FRAME_TABLE = 3;
  private static final int THREAD_STATE_TABLE = 4;
  private static final int MEMORY_POOL_TABLE = 5;
  private static final int MONITOR_TABLE = 6;
  private static final int ALLOCATION_TABLE = 7;
  private static final int SNAPSHOT_TABLE = 8;
  private static final int SNAPSHOT_RECORD_TABLE = 9;
  private static final int CPU_EVENT_TABLE = 10;
  private static final int GENERATION_TABLE = 11;
  private static final int ALLOC_INFO_TABLE = 12;
  private static final int THREAD_PROFILING_TABLE = 13;
  private static final int THREAD_TABLE = 14;
  private static final int METHOD_TABLE = 15;
  private static final int COUNTER_TABLE = 16;
  private static final int GC_TABLE = 17;
  private static final int GC_COUNT_TABLE = 18;
  private static final int EVENT_TABLE = 19;
  /**
   * Record indexes into entries, not keys: onStart reads the heap and non-heap pool maximums from
   * the property entries stored at these positions.
   */
  private static final int NON_HEAP_POOL_INDEX = 1;
  private static final int HEAP_POOL_INDEX = 6;
  /**
   * Positions in slotValues, which each telemetry record (table 13) refills with twelve ints in
   * this order.
   */
  private static final int HEAP_USED_INDEX = 0;
  private static final int HEAP_COMMITTED_INDEX = 1;
  private static final int NON_HEAP_USED_INDEX = 2;
  private static final int NON_HEAP_COMMITTED_INDEX = 3;
  private static final int CLASSES_LOADED_INDEX = 4;
  private static final int THREADS_LIVE_INDEX = 5;
  private static final int THREADS_DAEMON_INDEX = 6;
  private static final int GC_COUNT_FIRST_INDEX = 7;
  private static final int GC_COUNT_SECOND_INDEX = 8;
  private static final int GC_TIME_INDEX = 9;
  private static final int CPU_PROCESS_INDEX = 10;
  private static final int UPTIME_INDEX = 11;
  private static final int SLOT_COUNT = 12;
  /**
   * Telemetry keys are resolved to string-table indexes on every telemetry record, and valueByKey
   * is searched by those indexes. PHYSICAL_MEMORY_KEY is read as a property in onStart and is also
   * left out of the JVM property list.
   */
  private static final String CLOCK_SEC_KEY = "tele.clock_sec";
  private static final String KERNEL_CPU_TIME_KEY = "tele.cpu_time_kernel_ms";
  private static final String SYSTEM_CPU_TIME_KEY = "tele.cpu_time_system_ms";
  private static final String PHYSICAL_MEMORY_KEY = "yk.system.physical.memory.mb";
  
  /**
   * Passed to InvalidSnapshotException when a record index read from the stream is negative.
   */
  @NotNull private final InvalidSnapshotException.ErrorSource errorContext;
  /**
   * Its hasAllocSizes and hasRetainedSizes flags decide whether a thread record carries two extra
   * longs.
   */
  @NotNull private final SnapshotFiles sessionConfig;
  @NotNull private final ProfilingContext tableSet;
  /**
   * Counters registered in the constructor, sampled per telemetry record, and written out in
   * onStart.
   */
  @NotNull private final CounterRegistry metricRegistry = new CounterRegistry();
  /**
   * Collects one thread profiling record per telemetry record; onStart marks thread mode as full
   * only when it is non-empty.
   */
  @NotNull private final ThreadRecordList threadProfile = new ThreadRecordList();
  /**
   * Property entries (table 12) keyed by record index; findPropertyIndex scans them by key string
   * index.
   */
  @NotNull private final SparseArray<ProfileEntry> entries = new SparseArray<>();
  /**
   * Slot values from the most recent telemetry record; their order is given by the *_INDEX
   * constants.
   */
  @NotNull private final int[] slotValues = new int[12];
  /**
   * Telemetry key/value pairs from the most recent telemetry record only, because it is cleared
   * before each new set is read.
   */
  @NotNull private final IntIntMap valueByKey = new IntIntMap();
  /**
   * Maps the platform index of a thread record to its record index; filled only by table 1.
   */
  @NotNull private final IntIntMap threadIndexMap = new IntIntMap();
  /**
   * Maps a thread record's positive parent index to that record's index; table 3 resolves its
   * first field through it.
   */
  @NotNull private final IntIntMap classIndexMap = new IntIntMap();

  public ProfileTableWriter(
      @NotNull InvalidSnapshotException.ErrorSource errorSource,
      @NotNull ProfilingContext profilingContext) {
    this.errorContext = errorSource;
    this.tableSet = profilingContext;
    SnapshotFiles snapshotFiles = tableSet.getState().getSnapshotFiles();
    // Checks.fail is called when the state has no snapshot files, because thread decoding reads
    // its layout flags from sessionConfig.
    if (snapshotFiles == null) Checks.fail();
    sessionConfig = snapshotFiles;
    List<String> emptyList = List.of();
    List<String> cpuPath = List.of("cpu");
    List<String> memoryPath = List.of("memory");
    // Counter names registered here must match the names sampled in updateRuntimeMetrics exactly,
    // since samples are looked up by name.
    metricRegistry.addCounter(
        "alvero.cpu.process.total.ns", cpuPath, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS,
        DataType.DATA_TYPE_LONG, "CPU time", "Process (user + kernel)");
    metricRegistry.addCounter(
        "alvero.cpu.process.kernel.ns", cpuPath, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS,
        DataType.DATA_TYPE_LONG, "CPU time", "Process (kernel)");
    metricRegistry.addCounter(
        "alvero.cpu.system.total.ns", cpuPath, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS,
        DataType.DATA_TYPE_LONG, "CPU time", "System");
    metricRegistry.addCounter(
        "alvero.classes.loaded.count", emptyList, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER,
        DataType.DATA_TYPE_LONG, "Classes", "Loaded classes");
    metricRegistry.addCounter(
        "alvero.threads.live.total.count", emptyList, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER,
        DataType.DATA_TYPE_LONG, "Threads", "All threads");
    metricRegistry.addCounter(
        "alvero.threads.live.daemon.count", emptyList, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER,
        DataType.DATA_TYPE_LONG, "Threads", "Daemon threads");
    metricRegistry.addCounter(
        "alvero.gc.total.count",
        emptyList,
        MetricType.METRIC_TYPE_MONOTONIC,
        CounterUnit.COUNTER_UNIT_NUMBER,
        DataType.DATA_TYPE_LONG,
        "Garbage collectors",
        "All collectors",
        "Count");
    metricRegistry.addCounter(
        "alvero.gc.total.ns",
        emptyList,
        MetricType.METRIC_TYPE_MONOTONIC,
        CounterUnit.COUNTER_UNIT_NS,
        DataType.DATA_TYPE_LONG,
        "Garbage collectors",
        "All collectors",
        "Time");
    // onStart later sets the max sizes of these two pool definitions from the property entries at
    // HEAP_POOL_INDEX and NON_HEAP_POOL_INDEX.
    metricRegistry.addMemoryPool(
        "alvero.memory.heap.total",
        "All pools",
        MemoryPoolTypeProto.HEAP,
        -1L,
        "Memory",
        "Heap",
        "All pools");
    metricRegistry.addMemoryPool(
        "alvero.memory.non.heap.total",
        "All pools",
        MemoryPoolTypeProto.NON_HEAP,
        -1L,
        "Memory",
        "Non-Heap",
        "All pools");
  }

  /**
   * Stamps the registry with the given times, then adds one sample per registered counter from
   * slotValues and valueByKey. Called only from the telemetry case of readTableRecords, after both
   * have been refilled for the current record.
   */
  private void updateRuntimeMetrics(long uptimeTs, long absTs) {
    // values is slotValues itself, so the samples reflect the record just read. The process CPU
    // value in slot 10 and the GC time in slot 9 are multiplied by 1,000,000; the GC count is slot
    // 7 plus slot 8; heap and non-heap used and committed sizes in slots 0 to 3 are multiplied by
    // 1024, so 512 becomes 524,288.
    final int[] values = slotValues;
    // Used only to find the string-table index of each telemetry key, which is how valueByKey is
    // keyed.
    StringTable stringTable = tableSet.getStringTable();
    
    // Update metric realization with current timestamps
    metricRegistry.setTimestamps(uptimeTs, absTs);
    
    // Update CPU metrics from telemetry values
    final int kernelIndex = stringTable.intern(KERNEL_CPU_TIME_KEY, false);
    // For example, a stored kernel value of 25 becomes 25,000,000.
    final long kernelCpuTime = valueByKey.get(kernelIndex) * 1000000L; // Convert ms to ns
    
    metricRegistry.addLongSample("alvero.cpu.process.kernel.ns", kernelCpuTime);
    
    // The system CPU value is looked up the same way as the kernel value, by key index in the
    // current telemetry map.
    final int systemIndex = stringTable.intern(SYSTEM_CPU_TIME_KEY, false);
    final long systemCpuTime = valueByKey.get(systemIndex) * 1000000L; // Convert ms to ns
    
    metricRegistry.addLongSample("alvero.cpu.system.total.ns", systemCpuTime);

    // Process CPU time comes from the slot values
    metricRegistry.addLongSample("alvero.cpu.process.total.ns", values[CPU_PROCESS_INDEX] * 1000000L); // Convert ms to ns
    
    // Update loaded classes count
    metricRegistry.addLongSample(
        "alvero.classes.loaded.count", values[CLASSES_LOADED_INDEX]);
    
    // Update threads observables
    metricRegistry.addLongSample(
        "alvero.threads.live.total.count", values[THREADS_LIVE_INDEX]);
    
    // Calculate total GC count
    metricRegistry.addLongSample(
        "alvero.gc.total.count",
        values[GC_COUNT_FIRST_INDEX] + values[GC_COUNT_SECOND_INDEX]);

    // GC time is in milliseconds from slots, convert to nanoseconds
    metricRegistry.addLongSample(
        "alvero.gc.total.ns", values[GC_TIME_INDEX] * 1000000L); // Convert ms to ns
    
    // Update thread observables
    metricRegistry.addLongSample(
        "alvero.threads.live.daemon.count", values[THREADS_DAEMON_INDEX]);
    
    // Update heap pool used and committed sizes
    metricRegistry.addMemorySample(
        "alvero.memory.heap.total",
        values[HEAP_USED_INDEX] * 1024L,
        values[HEAP_COMMITTED_INDEX] * 1024L); // Convert KB to bytes

    // Update non-heap pool used and committed sizes
    metricRegistry.addMemorySample(
        "alvero.memory.non.heap.total",
        values[NON_HEAP_USED_INDEX] * 1024L,
        values[NON_HEAP_COMMITTED_INDEX] * 1024L); // Convert KB to bytes
  }

  /** Maps a raw thread index to the index of its thread record. */
  public int mapThreadIndex(int threadView) {
    // The map is filled only by thread records, so monitor, thread-state, exception and event
    // records decode correctly only if table 1 was read before them.
    return threadIndexMap.get(threadView);
  }

  /**
   * Returns the table that receives a clearRecord call for a deleted record. Numbers 8, 12, 13 and
   * anything outside 0–19 fall to the default case and throw UnsupportedOsException. If the
   * context has no table for a handled number, the switch breaks and IllegalStateException is
   * thrown. readTableRecords handles 8 and 12 itself, so only 13 reaches the default case from
   * there.
   */
  @NotNull
  private IndexedTable<?, ?> getTableHandler(int tableNumber) {
    switch (tableNumber) {
      case 0:
        StringTable stringTable = tableSet.getStringTable();
        if (stringTable != null) return stringTable;
        break;
      case 1:
        ThreadTable threadTable = tableSet.getThreadTable();
        if (threadTable != null) return threadTable;
        break;
      case 2:
        MethodTable methodTable = tableSet.getCallTree();
        if (methodTable != null) return methodTable;
        break;
      case 3:
        ThreadFrameTable objectTable = tableSet.getObjects();
        if (objectTable != null) return objectTable;
        break;
      case 4:
        MonitorTable monitorTable = tableSet.getMonitorTable();
        if (monitorTable != null) return monitorTable;
        break;
      case 5:
        CpuProfilingTable cpuProfilingTable = tableSet.getProbes();
        if (cpuProfilingTable != null) return cpuProfilingTable;
        break;
      case 6:
        InstanceCountTable instanceCountTable = tableSet.getInstanceCounts();
        if (instanceCountTable != null) return instanceCountTable;
        break;
      case 7:
        FrameTable frameTable = tableSet.getMarkers();
        if (frameTable != null) return frameTable;
        break;
      case 9:
        SnapshotTable snapshotTable = tableSet.getSnapshotTable();
        if (snapshotTable != null) return snapshotTable;
        break;
      case 10:
        AllocInfoTable allocInfoTable = tableSet.getAllocInfoTable();
        if (allocInfoTable != null) return allocInfoTable;
        break;
      case 11:
        GenerationTable generationTable = tableSet.getGenerationTable();
        if (generationTable != null) return generationTable;
        break;
      case 14:
        ExceptionTableStore exceptionTableStore = tableSet.getExceptionTable();
        if (exceptionTableStore != null) return exceptionTableStore;
        break;
      case 15:
        ArrayTable arrayTable = tableSet.getMonitors();
        if (arrayTable != null) return arrayTable;
        break;
      case 16:
        CodePointTable codePointTable = tableSet.getClasses();
        if (codePointTable != null) return codePointTable;
        break;
      case 17:
        CallCountTable callCountTable = tableSet.getCallCounts();
        if (callCountTable != null) return callCountTable;
        break;
      case 18:
        AllocPointTable allocPointTable = tableSet.getAllocPoints();
        if (allocPointTable != null) return allocPointTable;
        break;
      case 19:
        AllocObjectCountTable longValueTable = tableSet.getLongValues();
        if (longValueTable != null) return longValueTable;
        break;
      default:
        throw new UnsupportedOsException(tableNumber);
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Reads one table: a record count, then for each record its index, its state, and, when the
   * state is positive, the fields for tableNumber in stream order. Each case must read exactly its
   * fields, because a missing or extra read shifts every later value in the stream.
   */
  public void readTableRecords(@NotNull AbstractDataReader recordReader, int tableNumber) {
    StringTable stringTable = tableSet.getStringTable();
    // A zero or negative count makes the loop run no times.
    int recordCount = recordReader.readInt();
    for (int index = 0; index < recordCount; index++) {
      int recordIndex = recordReader.readInt();
      // Negative record indexes are rejected before any payload is read, so no table sees them.
      if (recordIndex < 0) {
        throw new InvalidSnapshotException(errorContext, "recordIndex=" + recordIndex);
      }
      int recordState = recordReader.readInt();
      // A state of zero or less deletes the record and reads no payload.
      if (recordState <= 0) {
        if (tableNumber == SNAPSHOT_TABLE) {
          MathUtils.reportUnsupported();
        } else if (tableNumber == ALLOC_INFO_TABLE) {
          // Clear sparse system property entry
          entries.set(recordIndex, null);
        } else {
          // Clear the record
          IndexedTable<?, ?> indexedTable = getTableHandler(tableNumber);
          indexedTable.clearRecord(recordIndex);
        }
      } else {
        // Routes by the bare table number; 8 reads no fields, and any number outside 0–19 throws
        // IllegalStateException.
        switch (tableNumber) {
          case 0:
            String stringValue = recordReader.readString();
            // A null string leaves the string table unchanged at that index.
            if (stringValue != null) stringTable.putValue(recordIndex, stringValue);
            break;
          case 1:
            int threadNameIndex = recordReader.readInt();
            int groupNameIndex = recordReader.readInt();
            int parentThreadIdx = recordReader.readInt();
            int platformIdx = recordReader.readInt();
            long threadId = recordReader.readLong();
            int daemonFlag = recordReader.readInt();
            long allocationBytes;
            // Whether these two longs are present depends on the snapshot's flags; when they are
            // absent, the sizes are stored as 0.
            if (sessionConfig.hasAllocSizes()) {
              allocationBytes = recordReader.readLong();
            } else {
              allocationBytes = 0;
            }
            long gcBytes;
            if (sessionConfig.hasRetainedSizes()) {
              gcBytes = recordReader.readLong();
            } else {
              gcBytes = 0;
            }
            // A parent index above zero sets the flag and records parent → this record in
            // classIndexMap. For example, parent 7 on record 3 lets a later table 3 record whose
            // first field is 7 resolve to 3.
            boolean excludeFlag = parentThreadIdx > 0;
            if (excludeFlag) {
              classIndexMap.put(parentThreadIdx, recordIndex);
            }

            ThreadRecord threadRec =
                new ThreadRecord(
                    recordIndex,
                    StringUtils.orEmpty(stringTable.get(threadNameIndex)),
                    StringUtils.orEmpty(stringTable.get(groupNameIndex)),
                    excludeFlag,
                    threadId,
                    daemonFlag != 0,
                    allocationBytes,
                    gcBytes);
            tableSet.getThreadTable().setRecord(recordIndex, threadRec);
            // Records platform index → record index so that mapThreadIndex can translate raw
            // thread references in other tables.
            threadIndexMap.put(platformIdx, recordIndex);
            break;
          case 2:
            int nameIndex = recordReader.readInt();
            int signatureIndex = recordReader.readInt();
            int classIndex = recordReader.readInt();
            int fileIndex = recordReader.readInt();
            int firstLineNum = recordReader.readInt();
            int lastLineNum = recordReader.readInt();

            MethodRecord methodRecord =
                new MethodRecord(nameIndex, signatureIndex, classIndex, fileIndex, firstLineNum, lastLineNum);
            tableSet.getCallTree().addRecord(recordIndex, methodRecord);
            break;

          case 3:
            {
              int objectClassIdx = recordReader.readInt();
              int stackTracePoint = recordReader.readInt();

              // An object record must name a parent index that an earlier thread record
              // registered; a resolved index of 0 or less triggers Checks.fail, so thread record 0
              // can never be referenced this way.
              int resolvedClassIdx = classIndexMap.get(objectClassIdx);
              if (resolvedClassIdx <= 0) {
                Checks.fail();
              }

              // Stores the resolved index and the stack point together as one packed value from
              // Keys.pack.
              tableSet.getObjects().setValue(recordIndex, Keys.pack(resolvedClassIdx, stackTracePoint));
              break;
            }

          case 4:
            {
              int monitorThreadIndex = recordReader.readInt();
              int frameReference = recordReader.readInt();
              int blockedThreadIndex = recordReader.readInt();
              int blockedFrameReference = recordReader.readInt();
              long blockedTime = recordReader.readLong();
              long waitTime = recordReader.readLong();

              // Both thread fields are translated through mapThreadIndex; the frame references and
              // times are stored as read.
              MonitorRecord monRecord =
                  new MonitorRecord(
                      mapThreadIndex(monitorThreadIndex),
                      frameReference,
                      mapThreadIndex(blockedThreadIndex),
                      blockedFrameReference,
                      blockedTime,
                      waitTime);
              tableSet.getMonitorTable().addRecord(recordIndex, monRecord);
              break;
            }

          case 5:
            {
              long allocCount = recordReader.readLong();
              long gcPoint = recordReader.readLong();

              // A record whose two longs are both zero is skipped, not stored.
              if (allocCount == 0L && gcPoint == 0L) {
                break;
              }

              // A negative first value is stored as 0 (for example, -5 becomes 0); the second is
              // passed unchanged.
              tableSet.getProbes().setRecord(recordIndex, Math.max(allocCount, 0L), gcPoint);
              break;
            }

          case 6:
            {
              int instClassIdx = recordReader.readInt();
              int bytesConsumed = recordReader.readInt();
              long objectsCounter = recordReader.readLong();

              InstanceCountEntry instEntry = new InstanceCountEntry(instClassIdx, bytesConsumed, objectsCounter);
              tableSet.getInstanceCounts().addRecord(recordIndex, instEntry);
              break;
            }

          case 7:
            int stackDepth = recordReader.readInt();
            int methodRef = recordReader.readInt();
            int treeNodeRef = recordReader.readInt();
            int segmentNum = recordReader.readInt();

            // The constructor takes the fields in a different order than the stream: depth, tree
            // node, segment, then method.
            FrameNode frameNode = new FrameNode(stackDepth, treeNodeRef, segmentNum, methodRef);
            tableSet.getMarkers().putRecord(recordIndex, frameNode);
            break;
          case 8:
            break;
          case 9:
            int allocationSite = recordReader.readInt();
            long gcOffset = recordReader.readLong();
            // The first field is a string index; its resolved string becomes the snapshot record's
            // path.
            String targetThreadName = tableSet.resolveString(allocationSite);
            SnapshotRecordProto.Builder snapshotRecord = SnapshotRecordProto.newBuilder();
            snapshotRecord.setPath(targetThreadName);
            snapshotRecord.setSnapshotFlags(gcOffset);
            tableSet.getSnapshotTable().putRecord(recordIndex, snapshotRecord.build());
            break;
          case 10:
            long minBytes = recordReader.readLong();
            long maxBytes = recordReader.readLong();
            long allocBytes = recordReader.readLong();

            // As in table 5, a record with every field zero is not stored.
            if (minBytes == 0L && maxBytes == 0L && allocBytes == 0L) {
              break;
            }

            MemorySpan memorySpan = new MemorySpan(minBytes, maxBytes, allocBytes);
            tableSet.getAllocInfoTable().addRecord(recordIndex, memorySpan);
            break;
          case 11:
            int generationDescIndex = recordReader.readInt();
            long timeMs = recordReader.readLong();
            // The description is resolved from a string index, like the path in table 9.
            String description = tableSet.resolveString(generationDescIndex);

            GenerationRecordProto.Builder genRec = GenerationRecordProto.newBuilder();
            genRec.setTimestampMs(timeMs);
            genRec.setDescription(description);
            tableSet.getGenerationTable().putRecord(recordIndex, genRec.build());
            break;
          case 12:
            {
              int propertyKey = recordReader.readInt();
              int propertyValue = recordReader.readInt();
              // An existing entry at this index is reused and overwritten, so a repeated record
              // index keeps only its last key and value.
              ProfileEntry entry = entries.get(recordIndex);
              if (entry == null) {
                entry = new ProfileEntry();
                entries.set(recordIndex, entry);
              }
              entry.keyIndex = propertyKey;
              entry.myValue = propertyValue;
              break;
            }
          case 13:
            // The pair count is read with readCount while the thread-state count uses readInt
            // clamped to at least zero, so a negative state count reads no states.
            int processorCount = recordReader.readCount();
            int cpuExceptionCount = Math.max(recordReader.readInt(), 0);
            // Calculate uptime from slot value
            long currentUptime = slotValues[UPTIME_INDEX] * 100L;
            // Calculate absolute time from telemetry value
            final int relativeTimeIndex = stringTable.intern(CLOCK_SEC_KEY, false);
            // Both timestamps are computed before the slots and telemetry pairs below are
            // replaced, so they come from the previous telemetry record; on the first record the
            // uptime is 0. For example, a stored uptime slot of 50 gives 5000, and a clock value
            // of 1000 gives 1,000,000.
            final long currentAbsTime = valueByKey.get(relativeTimeIndex) * 1000L; // Convert seconds to milliseconds
            // Update slot storage with fresh values
            for (int slot = 0; slot < 12; slot++) {
              // Fills every slot in the order given by the *_INDEX constants; the literal 12
              // matches the slot array length.
              slotValues[slot] = recordReader.readInt();
            }
            // Clear telemetry values before reading the new ones
            valueByKey.clear();
            // Read telemetry key/value pairs
            for (int property = 0; property < processorCount; property++) {
              int propertyKey = recordReader.readInt(); // Key index in string table
              int propertyValue = recordReader.readInt();
              // A repeated key within one record keeps its last value.
              valueByKey.put(propertyKey, propertyValue);
            }
            // Update all runtime metrics with current values
            updateRuntimeMetrics(currentUptime, currentAbsTime);
            // One thread profiling record is added per telemetry record, even when it has no
            // thread states.
            ThreadProfilingRecordProto.Builder threadProfileRec = threadProfile.addRecord();
            threadProfileRec.setUptimeTs(currentUptime);
            threadProfileRec.setAbsTs(currentAbsTime);

            // Read thread state records
            for (int cpuException = 0; cpuException < cpuExceptionCount; cpuException++) {
              // Each state's thread is translated through mapThreadIndex; frame, state and CPU
              // time are stored as read.
              int cpuEventThreadIndex = recordReader.readInt();
              int cpuEventStack = recordReader.readInt();
              int cpuEventType = recordReader.readInt();
              long cpuEventDuration = recordReader.readLong();
              threadProfileRec
                  .addThreadStateBuilder()
                  .setThread(mapThreadIndex(cpuEventThreadIndex))
                  .setFrame(cpuEventStack)
                  .setState(cpuEventType)
                  .setThreadCpuTimeNs(cpuEventDuration);
            }
            break;
          case 14:
            int threadIndex = recordReader.readInt();
            int testFailureClass = recordReader.readInt();
            int testFailureMethod = recordReader.readInt();
            int testStatus = recordReader.readInt();
            long testDuration = recordReader.readLong();

            // The thread field is translated through mapThreadIndex before the record is stored.
            ExceptionRecord testExecution = new ExceptionRecord(mapThreadIndex(threadIndex), testFailureClass, testStatus, testDuration);
            tableSet.getExceptionTable().putRecord(recordIndex, testExecution);
            break;
          case 15:
            int eventKind = recordReader.readInt();
            int eventThreadIndex = recordReader.readInt();
            int paramCount = recordReader.readCount();
            int[] eventParams = new int[paramCount];
            for (int i = 0; i < paramCount; i++) {
              eventParams[i] = recordReader.readInt();
            }
            EventRecord eventRecord = new EventRecord(eventKind, eventThreadIndex, eventParams);
              
            // Get the thread parameter position from the event metadata
            EventTable eventTable = tableSet.getEventTableModel().getEventTable(eventKind);
            // Only event kinds whose metadata names a thread column get a parameter rewritten; all
            // other parameters keep their raw values.
            if (eventTable.threadColumn != null) {
              // Map the thread parameter to its thread record index
              int propIndex = mapThreadIndex(eventParams[eventTable.threadColumn.fieldIndex]);
              // Replaces the raw thread reference in the parameter array with its thread record
              // index, in place.
              eventParams[eventTable.threadColumn.fieldIndex] = propIndex;
            }

            tableSet.getMonitors().setRecord(recordIndex, eventRecord);
            break;
          case 16:
            int classInst = recordReader.readInt();
            int recordCodePointLaunch = recordReader.readInt();
            SourceLocation codePointLaunch = new SourceLocation(classInst, recordCodePointLaunch);
            tableSet.getClasses().putRecord(recordIndex, codePointLaunch);
            break;
          case 17:
            long classCount = recordReader.readLong();
            // Stores one long per record index; onStart treats a non-empty table as a sign of call
            // counting.
            tableSet.getCallCounts().addValue(recordIndex, classCount);
            break;
          case 18:
            int durationIndex = recordReader.readInt();
            int threadCountSWT = recordReader.readInt();
            // The two ints are combined into one value by LongPacker.pack before storing.
            tableSet.getAllocPoints().addValue(recordIndex, LongPacker.pack(durationIndex, threadCountSWT));
            break;
          case 19:
            long performanceScore = recordReader.readLong();
            // onStart treats a non-empty table of these values as a sign of object counting when
            // no allocation mode property exists.
            tableSet.getLongValues().addValue(recordIndex, performanceScore);
            break;
          default:
            // Table numbers without a payload layout end here, after the record index and state
            // have already been read.
            throw new IllegalStateException("Invalid table index: " + tableNumber);
        }
      }
    }
  }

  /**
   * Builds and writes every metadata record from the property entries, the tables and the
   * collected telemetry. Mode inference and the frame table capacity read the tables as loaded so
   * far, so the result depends on which records were read before this call.
   */
  @Override
  public void onStart() {
    // Extract session configuration
    final SnapshotData callbacksConfig = tableSet.getState();
    SnapshotFiles snapshotFiles = callbacksConfig.getSnapshotFiles();
    // Checks.fail is called when no snapshot files exist; the agent version and snapshot flags are
    // read from them below.
    if (snapshotFiles == null) Checks.fail();

    // Create and populate property table
    PropertyTableProto.Builder propertyTable = PropertyTableProto.newBuilder();
    // Most properties hold a string index resolved through getStringProperty; an absent property
    // yields an empty string.
    propertyTable.setAgentFullName(snapshotFiles.header.getAgentVersion());
    propertyTable.setOsName(getStringProperty("os.name.yjp"));
    propertyTable.setOsVersion(getStringProperty("os.version.yjp"));
    propertyTable.setOsArch(
        resolveStringProperty(SystemProperties.OS_ARCH));
    propertyTable.setUserHome(
        resolveStringProperty(SystemProperties.USER_HOME));
    // A pid that is absent or not a number becomes -1.
    propertyTable.setPid(
        StringUtils.parseIntOr(getStringProperty("yk.pid"), -1));
    // An absent or non-positive processor count is stored as 1.
    propertyTable.setProcessorCount(
        Math.max(getIntProperty("tele.processor_count"), 1));
    propertyTable.setIdeProjectName(getStringProperty("yjp.ide_project_name"));
    propertyTable.setClrVersion(getStringProperty("yjp.clr.version"));
    // Only the exact string "true" sets the flag; an absent property counts as false.
    propertyTable.setIsDotnetCore("true".equals(getStringProperty("ynp.is.dotnet.core")));

    // Optional fields are set only when present
    final String workingDirectory = findStringProperty("yk.workingDirectory");
    // These four fields are set only when the property exists and points at a non-zero string
    // index, so absent ones stay unset, not empty.
    if (workingDirectory != null) {
      propertyTable.setWorkingDirectory(workingDirectory);
    }

    final String logPath = findStringProperty("yk.logFilePath");
    if (logPath != null) {
      propertyTable.setLogFilePath(logPath);
    }

    final String bootClassPath = findStringProperty("yjp.boot.class.path");
    if (bootClassPath != null) {
      propertyTable.setJvmBootClassPath(bootClassPath);
    }

    final String jvmOptions = findStringProperty("yjp.input.arguments");
    if (jvmOptions != null) {
      propertyTable.setJvmOptions(jvmOptions);
    }

    // Physical memory is stored in megabytes
    propertyTable.setSystemPhysicalMemory(getIntProperty(PHYSICAL_MEMORY_KEY) * 1024L * 1024L);

    // Set VM start time
    propertyTable.setVmStartTimeMs(StringUtils.parseLongOr(getStringProperty("yjp.vm.starttime"), 0L));

    // Command line processing
    final String rawCommandLine       = getStringProperty("yjp.command.line");
    // An absent command line is an empty string, and splitting "" gives one empty element, so the
    // list then holds a single empty string; the environment below behaves the same way.
    final String[] commandLineSplit   = rawCommandLine.split("\n");
    final List<String> commandLineList = List.of(commandLineSplit);
    propertyTable.addAllCommandLine(commandLineList);

    // Process environment
    final String rawEnv       = getStringProperty("yk.env");
    final String[] envSplit   = rawEnv.split("\n");
    final List<String> envList = List.of(envSplit);
    propertyTable.addAllProcessEnvironment(envList);

    // Process JVM and GC system properties
    List<KeyValuePairProto> jvmPropertyList = collectJvmProperties();
    // The JVM property list omits keys consumed elsewhere here, and the collector names come from
    // the collector.name. entries.
    propertyTable.addAllJvmProperty(jvmPropertyList);
    
    List<String> gcCollectorList = collectGcCollectorNames();
    propertyTable.addAllGarbageCollectorName(gcCollectorList);

    // Write property table
    tableSet.getState().getPropertyTable().setMeta(propertyTable.build());
    
    // The uptime is stored as two int properties, .low and .high, combined by ByteUtils.pack; an
    // absent half reads as 0.
    long timestampNs = ByteUtils.pack(getIntProperty("yjp.uptime.ns.low"), getIntProperty("yjp.uptime.ns.high"));

    // Extract and write database metadata
    DatabaseMetaTableProto.Builder dbProto = DatabaseMetaTableProto.newBuilder().setUptimeNs(timestampNs);
    tableSet.getDatabase().setMeta(dbProto.build());
    // Profiling mode metadata
    ProfilingModeTableProto.Builder profilingProto = ProfilingModeTableProto.newBuilder();

    // Allocation recording bounds and mode
    final long allocProfilingStart = ByteUtils.pack(getIntProperty("yjp.allocation.recording.start.ns.low"), getIntProperty("yjp.allocation.recording.start.ns.high"));
    final long allocProfilingEnd = ByteUtils.pack(getIntProperty("yjp.allocation.recording.end.ns.low"), getIntProperty("yjp.allocation.recording.end.ns.high"));
    // The recorded mode is used only when both halves exist. Otherwise allocation info records
    // mean exact stacks, a non-empty long value table (19) means object counting, and neither
    // means off.
    final Integer allocModeLow = findIntegerProperty("yjp.last.allocation.recording.mode.low");
    final Integer allocModeHigh = findIntegerProperty("yjp.last.allocation.recording.mode.high");
    AllocationProfilingMode allocMode;
    if (allocModeLow != null && allocModeHigh != null) {
      allocMode = toAllocationMode(ByteUtils.pack(allocModeLow, allocModeHigh));
    } else {
      // Infer the mode from the recorded data
      if (tableSet.getAllocInfoTable().hasRecords()) allocMode = AllocationProfilingMode.ALLOC_MODE_EXACT_STACKS;
      else if (tableSet.getLongValues().isNotEmpty()) allocMode = AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING;
      else allocMode = AllocationProfilingMode.ALLOC_MODE_OFF;
    }
    // The mode is stored on the builder now, but the builder is written to the allocations table
    // only at the end, after thread mode is decided.
    profilingProto.setAllocMode(allocMode);
    AllocInfoTableProto.Builder allocInfoProto = AllocInfoTableProto.newBuilder()
        .setAllocationProfilingStartNs(allocProfilingStart)
        .setAllocationProfilingEndNs(allocProfilingEnd);
    tableSet.getAllocInfoTable().setMeta(allocInfoProto.build());

    // Any non-zero value turns on sample counts in the shared snapshot state.
    callbacksConfig.withSampleCounts = getIntProperty("yk.cpu.sampling.with.sample.counts") != 0;

    // CPU profiling bounds and mode
    final long cpuProfilingStart = ByteUtils.pack(getIntProperty("yjp.cpu.profiling.start.ns.low"), getIntProperty("yjp.cpu.profiling.start.ns.high"));
    final long cpuProfilingEnd = ByteUtils.pack(getIntProperty("yjp.cpu.profiling.end.ns.low"), getIntProperty("yjp.cpu.profiling.end.ns.high"));
    // Same scheme as allocation mode: both halves are needed. Otherwise a non-empty probe table
    // (5) means tracing or sampling, depending on the flags below, and a non-empty call count
    // table (17) means call counting.
    final Integer cpuModeLow = findIntegerProperty("yjp.last.cpu.profiling.mode.low");
    final Integer cpuModeHigh = findIntegerProperty("yjp.last.cpu.profiling.mode.high");
    CpuProfilingMode cpuMode;
    if (cpuModeLow != null && cpuModeHigh != null) {
      cpuMode = toCpuMode(ByteUtils.pack(cpuModeLow, cpuModeHigh));
    } else {
      // Infer the mode from the recorded data
      if (tableSet.getProbes().isNotEmpty()) {
        // The snapshot flag with value 8 selects tracing over sampling; for example, flags 12
        // include it and flags 4 do not.
        cpuMode = (0L != (snapshotFiles.getSnapshotFlags() & 8L))
            ? CpuProfilingMode.CPU_MODE_TRACING
            : CpuProfilingMode.CPU_MODE_SAMPLING;
      } else if (tableSet.getCallCounts().isNotEmpty()) cpuMode = CpuProfilingMode.CPU_MODE_CALL_COUNTING;
      else cpuMode = CpuProfilingMode.CPU_MODE_OFF;
    }
    profilingProto.setCpuMode(cpuMode);
    CpuProfilingTableProto.Builder cpuProfilingProto = CpuProfilingTableProto.newBuilder()
        .setCpuProfilingStartNs(cpuProfilingStart)
        .setCpuProfilingEndNs(cpuProfilingEnd);
    tableSet.getProbes().setMeta(cpuProfilingProto.build());
    // The frame table's capacity metadata is its size at this point, so it counts only the records
    // loaded before this call.
    ThreadFrameTable tableHandler = tableSet.getObjects();
    ThreadFrameTableProto.Builder frameProto =
        ThreadFrameTableProto.newBuilder().setCapacity(tableHandler.getSize());
    tableHandler.setMeta(frameProto.build());

    // Extract and write monitor metadata
    long monitorProfilingEnd =
        ByteUtils.pack(getIntProperty("yjp.monitor.profiling.duration.ns.low"), getIntProperty("yjp.monitor.profiling.duration.ns.high"));
    // The start is fixed at 1 and monitor metadata is written only when the recorded duration
    // exceeds 1, so a duration of 0 or 1 leaves the monitor table without metadata.
    long monitorProfilingStart = 1;

    if (monitorProfilingEnd > 1) {
      MonitorTableProto.Builder monitorProto =
          MonitorTableProto.newBuilder()
              .setMonitorProfilingStartNs(monitorProfilingStart)
              .setMonitorProfilingEndNs(monitorProfilingEnd);
      tableSet.getMonitorTable().setMeta(monitorProto.build());
    }

    // Write empty event storage metadata
    EventStorageTableProto.Builder eventProto = EventStorageTableProto.newBuilder();
    // The events table (15) always gets an empty metadata record, whatever it holds.
    tableSet.getMonitors().setMeta(eventProto.build());

    // Reads the property entry at record index 6 directly by position, not by key, and multiplies
    // by 1024; for example, 4096 gives 4,194,304. The non-heap maximum uses index 1 the same way.
    long heapPoolMaxValue = getEntryValue(HEAP_POOL_INDEX) * 1024L; // Convert KB to bytes
    CounterDefinitionRecordProto.Builder heapMemoryPoolMetric = metricRegistry.getDefinition("alvero.memory.heap.total");
    heapMemoryPoolMetric.getMemoryPoolBuilder().setMaxSize(heapPoolMaxValue);

    long nonHeapPoolMaxValue = getEntryValue(NON_HEAP_POOL_INDEX) * 1024L; // Convert KB to bytes
    CounterDefinitionRecordProto.Builder nonHeapMemoryPoolMetric = metricRegistry.getDefinition("alvero.memory.non.heap.total");
    nonHeapMemoryPoolMetric.getMemoryPoolBuilder().setMaxSize(nonHeapPoolMaxValue);
    // Counters are written only after their pool max sizes have been set above.
    metricRegistry.writeTo(tableSet.getState());
    threadProfile.writeTo(tableSet.getState());
    // Thread mode is set only when at least one telemetry record was read; otherwise the builder's
    // default is left.
    if (!threadProfile.isEmpty()) {
      profilingProto.setThreadMode(ThreadProfilingMode.THREAD_MODE_FULL);
    }
    tableSet.getAllocations().setMeta(profilingProto.build());
  }

  /**
   * Turns property entries into key/value pairs, resolving both sides from string indexes. A
   * negative index or an unresolved string drops the entry, and the listed prefixes are dropped
   * because onStart reads those keys into dedicated fields or other lists.
   */
  @NotNull
  private ArrayList<KeyValuePairProto> collectJvmProperties() {
    ArrayList<KeyValuePairProto> jvmPropertyList = new ArrayList<>();
    for (IndexedEntry<ProfileEntry> slot : entries) {
      ProfileEntry rec = slot.getValue();
      int keyRef = rec.keyIndex;
      int valRef = rec.myValue;
      String key = keyRef >= 0 ? tableSet.getStringAt(keyRef) : null;
      String val = valRef >= 0 ? tableSet.getStringAt(valRef) : null;
      // Prefix checks match any key that starts with them; for example, "yk.env" also excludes a
      // key "yk.environment", while "java.version" is kept.
      if (key != null
          && val != null
          && !key.startsWith("mem.pool.")
          && !key.startsWith("tele.")
          && !key.startsWith("telec.")
          && !key.startsWith("yjp.")
          && !key.startsWith("collector.name.")
          && !key.startsWith("yk.env")
          && !key.startsWith("yk.logFilePath")
          && !key.startsWith(PHYSICAL_MEMORY_KEY)
          && !key.startsWith("yk.pid")
          && !key.startsWith("yk.workingDirectory")) {
        jvmPropertyList.add(KeyValuePairProto.newBuilder().setKey(key).setValue(val).build());
      }
    }
    return jvmPropertyList;
  }

  /**
   * Gathers the values of all entries whose key starts with collector.name., in the order the
   * sparse array is iterated; entries with a null or empty value are skipped.
   */
  @NotNull
  private ArrayList<String> collectGcCollectorNames() {
    ArrayList<String> gcCollectorList = new ArrayList<>();
    for (IndexedEntry<ProfileEntry> slot : entries) {
      ProfileEntry rec = slot.getValue();
      int keyRef = rec.keyIndex;
      int valRef = rec.myValue;
      String key = keyRef >= 0 ? tableSet.getStringAt(keyRef) : null;
      String val = valRef >= 0 ? tableSet.getStringAt(valRef) : null;
      if (key != null && !StringUtils.isNullOrEmpty(val)) {
        if (key.startsWith("collector.name.")) {
          gcCollectorList.add(val);
        }
      }
    }
    return gcCollectorList;
  }

  /**
   * Never returns null: an absent property or a property with string index 0 gives an empty
   * string.
   */
  @NotNull
  private String getStringProperty(@NotNull String key) {
    return StringUtils.orEmpty(findStringProperty(key));
  }

  /**
   * The property's int value is a string-table index; 0 is treated as no value, as is a missing
   * key, since getIntProperty then returns 0.
   */
  @Nullable
  private String findStringProperty(@NotNull String key) {
    int stringIndex = getIntProperty(key);
    return stringIndex != 0 ? tableSet.getStringAt(stringIndex) : null;
  }

  @NotNull
  private String resolveStringProperty(@NotNull SystemProperties.Key key) {
    return getStringProperty(key.getKey());
  }

  /**
   * Takes a record index, not a key; getNonNull is called with it, so callers pass positions known
   * to hold an entry.
   */
  private int getEntryValue(int slotIndex) {
    return entries.getNonNull(slotIndex).myValue;
  }

  /**
   * Returns 0 for a missing key, which makes a missing property indistinguishable from one whose
   * value is 0; findIntegerProperty keeps that difference.
   */
  private int getIntProperty(@NotNull String key) {
    int slotIndex = findPropertyIndex(key);
    if (slotIndex == -1) {
      return 0;
    } else {
      return getEntryValue(slotIndex);
    }
  }

  /**
   * Returns null instead of 0 for a missing key, which lets mode resolution tell a missing half
   * from a recorded 0.
   */
  @Nullable
  private Integer findIntegerProperty(@NotNull String key) {
    int slotIndex = findPropertyIndex(key);
    if (slotIndex == -1) {
      return null;
    } else {
      return getEntryValue(slotIndex);
    }
  }

  /**
   * Maps a key string to the record index of its property entry, or -1. A key whose string-table
   * index is 0 is treated as missing without scanning. Otherwise all entries are scanned linearly
   * on each call, and the first matching entry in iteration order wins when keys repeat.
   */
  private int findPropertyIndex(@NotNull String key) {
    int keyIndex = tableSet.internString(key, false);
    if (keyIndex == 0) {
      return -1;
    } else {
      // Find the slot containing this property
      for (IndexedEntry<ProfileEntry> slot : entries) {
        if (slot.getValue().keyIndex == keyIndex) {
          return slot.getIndex();
        }
      }
      return -1;
    }
  }

  /**
   * Exposes the context this writer fills, so callers can reach the tables after reading.
   */
  @NotNull
  public ProfilingContext getTableSet() {
    return tableSet;
  }

  /**
   * Checks the mode bits in a fixed priority order: exact stacks, sampled stacks, object counting,
   * heap sampling, then off. A mode matching several of them takes the first.
   */
  @NotNull
  private static AllocationProfilingMode toAllocationMode(long mode) {
    if (ProfilingModes.isExactStacks(mode)) return AllocationProfilingMode.ALLOC_MODE_EXACT_STACKS;
    else if (ProfilingModes.isSampledStacks(mode)) return AllocationProfilingMode.ALLOC_MODE_SAMPLED_STACKS;
    else if (ProfilingModes.isObjectCounting(mode)) return AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING;
    else if (ProfilingModes.isHeapSampling(mode)) return AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING;
    else return AllocationProfilingMode.ALLOC_MODE_OFF;
  }

  /**
   * Sampling takes priority over tracing and call counting; within sampling, async CPU sampling is
   * checked before async periodic sampling, and plain sampling is the result when neither applies.
   */
  @NotNull
  private static CpuProfilingMode toCpuMode(long mode) {
    if (ProfilingModes.isSamplingMode(mode))
      if (ProfilingModes.isAsyncCpuSampling(mode)) return CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_CPU;
      else if (ProfilingModes.isAsyncPeriodicSampling(mode)) return CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_PERIODIC;
      else return CpuProfilingMode.CPU_MODE_SAMPLING;
    else if (ProfilingModes.isTracingMode(mode)) return CpuProfilingMode.CPU_MODE_TRACING;
    else if (ProfilingModes.isCallCountingMode(mode)) return CpuProfilingMode.CPU_MODE_CALL_COUNTING;
    else return CpuProfilingMode.CPU_MODE_OFF;
  }

  /**
   * One property record: keyIndex is the key's string index, and myValue is either a string index
   * or a plain int, depending on how the property is read.
   */
  private static class ProfileEntry {
    public int keyIndex;
    public int myValue;
  }
}
