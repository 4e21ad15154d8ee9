/*
 * Rebuilds a profiling snapshot from a stream of table records, filling the tables and metadata of
 * a ProfilingSession. applyRecords is called once per block with a table id. Each record in the
 * block either clears its slot or is decoded into the matching session table. Thread records build
 * the slot-to-thread map that later records translate through mapId, property records accumulate
 * in entries, and telemetry records refresh the counters and key map before producing one metric
 * sample and one thread-state batch. onStart then reads those properties and the filled tables to
 * set the session's property, mode, allocation, CPU and monitor metadata, and exports the metrics
 * and thread batches.
 */
package com.alvero.snapshot;

import com.alvero.graph.EventRecord;

import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.protocol.generated.AllocInfoTableProto;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingTableProto;
import com.alvero.protocol.generated.DatabaseMetaTableProto;
import com.alvero.protocol.generated.EventStorageTableProto;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.KeyValuePairProto;
import com.alvero.protocol.generated.MonitorTableProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.protocol.generated.ThreadFrameTableProto;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import app.hash.IntObjectMap;
import app.hash.MapIterator;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import collections.primitive.AbstractTranslatableIdMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_BCI;
import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING;
import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING;
import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_OFF;
import static com.alvero.protocol.generated.AllocationProfilingMode.ALLOC_MODE_SAMPLED_STACKS;
import static com.alvero.protocol.generated.CounterUnit.COUNTER_UNIT_NS;
import static com.alvero.protocol.generated.CounterUnit.COUNTER_UNIT_NUMBER;
import static com.alvero.protocol.generated.CpuProfilingMode.CPU_MODE_CALL_COUNTING;
import static com.alvero.protocol.generated.CpuProfilingMode.CPU_MODE_OFF;
import static com.alvero.protocol.generated.CpuProfilingMode.CPU_MODE_SAMPLING;
import static com.alvero.protocol.generated.CpuProfilingMode.CPU_MODE_TRACING;
import static com.alvero.protocol.generated.DataType.DATA_TYPE_LONG;
import static com.alvero.protocol.generated.ExceptionProfilingMode.EXCEPTION_MODE_OFF;
import static com.alvero.protocol.generated.ExceptionProfilingMode.EXCEPTION_MODE_ON;
import static com.alvero.protocol.generated.MemoryPoolTypeProto.HEAP;
import static com.alvero.protocol.generated.MemoryPoolTypeProto.NON_HEAP;
import static com.alvero.protocol.generated.MetricType.METRIC_TYPE_GAUGE;
import static com.alvero.protocol.generated.MetricType.METRIC_TYPE_MONOTONIC;
import static com.alvero.protocol.generated.MonitorProfilingMode.MONITOR_MODE_OFF;
import static com.alvero.protocol.generated.MonitorProfilingMode.MONITOR_MODE_ON;
import static com.alvero.protocol.generated.ThreadProfilingMode.THREAD_MODE_FULL;

/**
 * Keeps decoding state across applyRecords calls: the translation maps, the property entries and
 * the latest telemetry counters. Because of this, all tables of one snapshot are fed through the
 * same instance.
 */
@SuppressWarnings("SameParameterValue")
public class TelemetryWriter implements TableStreamReader {
  /**
   * Table ids accepted by applyRecords. tableFor maps only the ids that have a session table
   * behind them. Ids 8, 9, 18 and 19 are read and discarded.
   */
  private static final int TABLE_ID_0 = 0;
  private static final int TABLE_ID_1 = 1;
  private static final int TABLE_ID_2 = 2;
  private static final int TABLE_ID_3 = 3;
  private static final int TABLE_ID_4 = 4;
  private static final int TABLE_ID_5 = 5;
  private static final int TABLE_ID_6 = 6;
  private static final int TABLE_ID_7 = 7;
  private static final int TABLE_ID_8 = 8;
  private static final int TABLE_ID_9 = 9;
  private static final int TABLE_ID_10 = 10;
  private static final int TABLE_ID_11 = 11;
  private static final int TABLE_ID_12 = 12;
  private static final int TABLE_ID_13 = 13;
  private static final int TABLE_ID_14 = 14;
  private static final int TABLE_ID_15 = 15;
  private static final int TABLE_ID_16 = 16;
  private static final int TABLE_ID_17 = 17;
  private static final int TABLE_ID_18 = 18;
  private static final int TABLE_ID_19 = 19;

  /**
   * Record indices in entries that onStart reads directly through valueAt: entry 6 gives the heap
   * maximum and entry 1 the non-heap maximum.
   */
  private static final int SLOT_KIND_1 = 1;
  private static final int SLOT_KIND_6 = 6;

  private static final int ENTRY_KIND_0 = 0;
  private static final int ENTRY_KIND_1 = 1;
  private static final int ENTRY_KIND_2 = 2;
  private static final int ENTRY_KIND_3 = 3;
  private static final int ENTRY_KIND_4 = 4;
  private static final int ENTRY_KIND_5 = 5;
  private static final int ENTRY_KIND_6 = 6;
  private static final int ENTRY_KIND_7 = 7;
  private static final int ENTRY_KIND_8 = 8;
  private static final int ENTRY_KIND_9 = 9;
  private static final int ENTRY_KIND_10 = 10;
  private static final int ENTRY_KIND_11 = 11;
  private static final int ENTRY_KIND_12 = 12;

  /**
   * Key names looked up through the event string table. The first three are read from threadIdMap,
   * and the physical memory key is read from the property entries.
   */
  private static final String CLOCK_SEC_KEY = "tele.clock_sec";
  private static final String CPU_KERNEL_MS_KEY = "tele.cpu_time_kernel_ms";
  private static final String CPU_SYSTEM_MS_KEY = "tele.cpu_time_system_ms";
  private static final String PHYSICAL_MEMORY_MB_KEY = "yk.system.physical.memory.mb";

  /**
   * Passed to each InvalidSnapshotException raised while decoding.
   */
  private final @NotNull InvalidSnapshotException.ErrorMessageProvider config;
  /**
   * Decides whether thread records carry the trailing end-time and mixed-flags longs.
   */
  private final @NotNull SnapshotInfo features;
  private final @NotNull ProfilingSession source;
  private final @NotNull CounterRegistry metricRegistry = new CounterRegistry();
  /**
   * Collects one thread-state batch per telemetry record; onStart writes the batches to the
   * session context.
   */
  private final @NotNull ThreadProfilingBuffer threadRecorder = new ThreadProfilingBuffer();
  /**
   * Property records keyed by record index. A deleted record stays as a null value, which
   * entryList skips.
   */
  private final @NotNull IntObjectMap<IndexedProperty> entries = new IntObjectMap<>();
  /**
   * The 12 counters of the latest telemetry record, overwritten whole by each one. recordMetrics
   * reads them, and so does the uptime computation of the next telemetry record.
   */
  private final @NotNull int[] counters = new int[12];

  private final @NotNull AbstractTranslatableIdMap threadIdMap = new AbstractTranslatableIdMap();    // telemetry key index -> value
  /**
   * Filled by thread records and read by mapId.
   */
  private final @NotNull AbstractTranslatableIdMap idMap = new AbstractTranslatableIdMap();   // agent slotId -> thread record index
  /**
   * Filled by thread records with a positive parent id and read by thread-frame records of table
   * 3.
   */
  private final @NotNull AbstractTranslatableIdMap parentIndex = new AbstractTranslatableIdMap();    // parent id -> thread record index

  /**
   * Registers every metric name that recordMetrics records and onStart looks up by name; the
   * session's snapshot info is required.
   */
  public TelemetryWriter(@NotNull InvalidSnapshotException.ErrorMessageProvider config, @NotNull ProfilingSession source) {
    this.config = config;
    this.source = source;
    this.features = Preconditions2.requireNonNull(this.source.getContext().getSnapshotInfo());

    final List<String> noTags = List.of();
    final List<String> cpuTags = List.of("cpu");
    final List<String> memoryTags = List.of("memory");

    metricRegistry.addDefinition("alvero.cpu.process.total.ns", cpuTags, METRIC_TYPE_MONOTONIC, COUNTER_UNIT_NS, DATA_TYPE_LONG, "CPU time", "Process (user + kernel)");
    metricRegistry.addDefinition("alvero.cpu.process.kernel.ns", cpuTags, METRIC_TYPE_MONOTONIC, COUNTER_UNIT_NS, DATA_TYPE_LONG, "CPU time", "Process (kernel)");
    metricRegistry.addDefinition("alvero.cpu.system.total.ns", cpuTags, METRIC_TYPE_MONOTONIC, COUNTER_UNIT_NS, DATA_TYPE_LONG, "CPU time", "System");

    metricRegistry.addDefinition("alvero.classes.loaded.count", noTags, METRIC_TYPE_GAUGE, COUNTER_UNIT_NUMBER, DATA_TYPE_LONG, "Classes", "Loaded classes");
    metricRegistry.addDefinition("alvero.threads.live.total.count", noTags, METRIC_TYPE_GAUGE, COUNTER_UNIT_NUMBER, DATA_TYPE_LONG, "Threads", "All threads");
    metricRegistry.addDefinition("alvero.threads.live.daemon.count", noTags, METRIC_TYPE_GAUGE, COUNTER_UNIT_NUMBER, DATA_TYPE_LONG, "Threads", "Daemon threads");

    metricRegistry.addDefinition("alvero.gc.total.count", noTags, METRIC_TYPE_MONOTONIC, COUNTER_UNIT_NUMBER, DATA_TYPE_LONG, "Garbage collectors", "All collectors", "Count");
    metricRegistry.addDefinition("alvero.gc.total.ns", noTags, METRIC_TYPE_MONOTONIC, COUNTER_UNIT_NS, DATA_TYPE_LONG, "Garbage collectors", "All collectors", "Time");

    // Memory pool totals start with a max size of -1, which onStart replaces from property entries
    // 6 and 1.
    metricRegistry.addMemoryPoolDefinition("alvero.memory.heap.total", "All pools", HEAP, -1L, "Memory", "Heap", "All pools");
    metricRegistry.addMemoryPoolDefinition("alvero.memory.non.heap.total", "All pools", NON_HEAP, -1L, "Memory", "Non-Heap", "All pools");
  }

  /**
   * Turns the current counters and threadIdMap into one sample per registered metric, stamped with
   * the given uptime and absolute time. CPU and GC times are converted from milliseconds to
   * nanoseconds, and memory counters are multiplied by 1024 to give bytes.
   */
  private void recordMetrics(long tsDurationMs, long tsTimestampMs) {
    final int[] counters = this.counters;
    final StringTable stringTable = source.getEventTable();

    metricRegistry.setTimestamps(tsDurationMs, tsTimestampMs);

    // Kernel and system CPU times are not counters: they are looked up in threadIdMap under the
    // string-table index of their key names.
    final long cpuKernelNs = InstantUtils.millisToNanos(threadIdMap.get(stringTable.getOrAddIndex(CPU_KERNEL_MS_KEY, false)));
    metricRegistry.recordLong("alvero.cpu.process.kernel.ns", cpuKernelNs);

    final long cpuSystemNs = InstantUtils.millisToNanos(threadIdMap.get(stringTable.getOrAddIndex(CPU_SYSTEM_MS_KEY, false)));
    metricRegistry.recordLong("alvero.cpu.system.total.ns", cpuSystemNs);

    final long cpuTimeNs = InstantUtils.millisToNanos(counters[10]);
    metricRegistry.recordLong("alvero.cpu.process.total.ns", cpuTimeNs);

    metricRegistry.recordLong("alvero.classes.loaded.count", counters[4]);
    metricRegistry.recordLong("alvero.threads.live.total.count", counters[5]);

    // The GC count is the sum of two counters; for example, 3 and 5 give 8.
    metricRegistry.recordLong("alvero.gc.total.count", counters[7] + counters[8]);
    metricRegistry.recordLong("alvero.gc.total.ns", InstantUtils.millisToNanos(counters[9]));

    metricRegistry.recordLong("alvero.threads.live.daemon.count", counters[6]);

    // The 1024L literal makes the product a long, so 3,000,000 becomes 3,072,000,000 bytes instead
    // of overflowing int.
    final long heapUsedBytes = counters[0] * 1024L;
    final long heapCommittedBytes = counters[1] * 1024L;
    metricRegistry.recordMemoryPool("alvero.memory.heap.total", heapUsedBytes, heapCommittedBytes);

    final long nonHeapUsedBytes = counters[2] * 1024L;
    final long nonHeapCommittedBytes = counters[3] * 1024L;
    metricRegistry.recordMemoryPool("alvero.memory.non.heap.total", nonHeapUsedBytes, nonHeapCommittedBytes);
  }

  /**
   * Translates an agent slot id into the thread record index that a thread record stored for it.
   * Records of tables 4, 13, 14 and 15 use it.
   */
  public int mapId(int slotId) {
    return idMap.get(slotId);
  }

  /**
   * Resolves the session table used when a record is deleted. Ids with no table here, including
   * 13, throw UnexpectedValueException.
   */
  private @NotNull MetaRecordList<?, ?> tableFor(int tableId) {
    MetaRecordList<?, ?> r;
    switch (tableId) {
      case TABLE_ID_0: {
        r = source.getEventTable();
        break;
      }
      case TABLE_ID_1: {
        r = source.getThreadTable();
        break;
      }
      case TABLE_ID_2: {
        r = source.getMethods();
        break;
      }
      case TABLE_ID_3: {
        r = source.getThreadFrameTable();
        break;
      }
      case TABLE_ID_4: {
        r = source.getGcTable();
        break;
      }
      case TABLE_ID_5: {
        r = source.getCpuProfilingTable();
        break;
      }
      case TABLE_ID_6: {
        r = source.getTreeTable();
        break;
      }
      case TABLE_ID_7: {
        r = source.getStackTable();
        break;
      }
      case TABLE_ID_10: {
        r = source.getEdgeTable();
        break;
      }
      case TABLE_ID_11: {
        r = source.getCounterTable();
        break;
      }
      case TABLE_ID_14: {
        r = source.getIndexTable();
        break;
      }
      case TABLE_ID_15: {
        r = source.getMethodTable();
        break;
      }
      case TABLE_ID_16: {
        r = source.getCodePoints();
        break;
      }
      case TABLE_ID_17: {
        r = source.getCallCountingTable();
        break;
      }
      default: {
        throw new UnexpectedValueException(tableId);
      }
    }
    return r;
  }

  /**
   * Reads one block for tableId: a record count, then for each record its index, a size and, when
   * the size is positive, the payload in that table's field order. A size of zero or less deletes
   * the record. Fields a table does not store are still read, so the stream stays aligned for the
   * next record.
   */
  @SuppressWarnings("DuplicatedCode")
  public void applyRecords(@NotNull RecordInputStream input, /**{@link #TABLE_ID_0} etc. */ int tableId) {
    final StringTable stringTable = source.getEventTable();
    final int recordCount = input.readFlag();
    for (int recordI = 0; recordI < recordCount; recordI++) {
      int recordIndex = input.readFlag();
      // A negative index is rejected before any table is touched.
      if (recordIndex < 0) {
        throw new InvalidSnapshotException(config, "recordIndex=" + recordIndex);
      }
      final int sizeExpanded = input.readFlag();

      // Deletion works per table: tables 8, 9, 18 and 19 store nothing, property records keep a
      // null placeholder, and all others clear the slot through tableFor, which throws for table
      // 13.
      if (sizeExpanded <= 0) {
        switch (tableId) {
          case TABLE_ID_19: case TABLE_ID_18: case TABLE_ID_9: case TABLE_ID_8: {
            Utils.noOp();
            break;
          }
          case TABLE_ID_12: {
            entries.put(recordIndex, null);
            break;
          }
          default: {
            tableFor(tableId).clearAt(recordIndex);
          }
        }
        continue;
      }

      switch (tableId) {
        case TABLE_ID_0: {
          final String name = input.readLabel();
          // A null label stores nothing, leaving any earlier string at that index.
          if (name != null) {
            stringTable.addEntry(recordIndex, name);
          }
          break;
        }
        case TABLE_ID_1: {
          final int nameIndex = input.readFlag();
          final int groupNameIndex = input.readFlag();
          final int parentThreadId = input.readFlag();
          final int slotId = input.readFlag();
          final long threadId = input.readLong();
          final int daemon = input.readFlag();

          final long endTime;
          // The optional longs are present in the stream only when the snapshot features say so;
          // otherwise 0 is stored.
          if (features.hasEndTime()) {
            endTime = input.readLong();
          } else {
            endTime = 0;
          }

          final long mixedFlags;
          if (features.hasMixedFlags()) {
            mixedFlags = input.readLong();
          } else {
            mixedFlags = 0;
          }

          // Only positive parent ids are recorded, each mapped to this thread's record index.
          final boolean hasParent = parentThreadId > 0;
          if (hasParent) {
            parentIndex.put(parentThreadId, recordIndex);
          }
          ThreadInfo sample = new ThreadInfo(
              /*  id */recordIndex,
              /*  name */Strings.nullToEmpty(stringTable.getRecord(nameIndex)),
              /*  group name */Strings.nullToEmpty(stringTable.getRecord(groupNameIndex)),
              /*  isChild */hasParent,
              /*  original thread id */threadId,
              /*  isDaemon */daemon != 0,
              endTime,
              mixedFlags
          );
          source.getThreadTable().setRecord(recordIndex, sample);
          // Later records translate this slot id through mapId.
          idMap.put(slotId, recordIndex);
          break;
        }
        case TABLE_ID_2: {
          // MethodInfo
          final int methodNameIndex = input.readFlag();
          final int methodSignatureIndex = input.readFlag();
          final int classNameIndex = input.readFlag();
          final int classSignatureIndex = input.readFlag();
          final int offset0 = input.readFlag();
          final int slotId = input.readFlag();

          MethodRecord sample = new MethodRecord(
              methodNameIndex, methodSignatureIndex,
              classNameIndex, classSignatureIndex, offset0, slotId);
          source.getMethods().addRecord(recordIndex, sample);
          break;
        }
        case TABLE_ID_3: {
          final int slotId = input.readFlag();
          final int treeId = input.readFlag();
          // The slot id is resolved through parentIndex, which thread records fill, and the result
          // is required to be positive. It is then packed with the tree id into one long key.
          final int metricLevel = Preconditions2.requirePositive(parentIndex.get(slotId));
          final long instant = ThreadFrameKeys.pack(metricLevel, treeId);
          source.getThreadFrameTable().setLong(recordIndex, instant);
          break;
        }
        case TABLE_ID_4: {
          final int gcId = input.readFlag();
          final int type = input.readFlag();
          final int slotId = input.readFlag();
          final int status = input.readFlag();
          final long startTime = input.readLong();
          final long duration = input.readLong();
          // Both the gc id and the slot id go through mapId before storage.
          source.getGcTable().setEvent(
              recordIndex,
              mapId(gcId),
              type,
              mapId(slotId),
              status,
              startTime,
              duration
          );
          break;
        }
        case TABLE_ID_5: {
          long available = input.readLong();
          long total = input.readLong();
          // An all-zero sample is skipped and leaves the slot as it was. A negative available
          // value is clamped, so -5 and 100 store 0 and 100.
          if (available == 0 && total == 0) {
            break;
          }
          source.getCpuProfilingTable().setSample(recordIndex, Math.max(available, 0L), total);
          break;
        }
        case TABLE_ID_6: {
          int sizeBytes = input.readFlag();
          int count = input.readFlag();
          long uptime = input.readLong();
          source.getTreeTable().setNode(recordIndex, sizeBytes, count, uptime);
          break;
        }
        case TABLE_ID_7:{
          final int methodIdIndex = input.readFlag();
          final int offsetFlags = input.readFlag();
          final int time = input.readFlag();
          final int maybeThreadId = input.readFlag();

          FrameNode r = new FrameNode(methodIdIndex, time, maybeThreadId, offsetFlags);
          source.getStackTable().setRecord(recordIndex, r);
          break;
        }
        // Table 8 carries no payload fields.
        case TABLE_ID_8: {
          break;
        }
        case TABLE_ID_9: {
          // Tables 9, 18 and 19 are read only to move past their fields.
          @SuppressWarnings("unused") final int frameCount = input.readFlag();
          @SuppressWarnings("unused") final long tag = input.readLong();
          break;
        }
        case TABLE_ID_10: {
          long value0 = input.readLong();
          long value1 = input.readLong();
          long value2 = input.readLong();
          // When all three values are zero, nothing is stored. The third value only takes part in
          // this test and is not kept.
          if (value0 == 0 && value1 == 0 && value2 == 0) {
            break;
          }
          ObjectSize allocation = new ObjectSize(value0, value1);
          source.getEdgeTable().setRecord(recordIndex, allocation);
          break;
        }
        case TABLE_ID_11: {
          final int descriptionIndex = input.readFlag(); // string index
          final long timestampMillis = input.readLong();
          // The description is resolved from its string index right away, and only the text goes
          // into the record.
          final String description = source.getString(descriptionIndex);
          final GenerationRecordProto.Builder proto = GenerationRecordProto.newBuilder()
              .setTimestampMs(timestampMillis)
              .setDescription(description);
          source.getCounterTable().setRecord(recordIndex, proto.build());
          break;
        }
        case TABLE_ID_12: {
          final int keyIndex = input.readFlag(); // string index
          final int myValue = input.readFlag(); // string index
          // A repeated index reuses the existing holder and overwrites both indices in place, so
          // the latest record wins.
          IndexedProperty prev = entries.computeIfAbsent(recordIndex, (key) -> new IndexedProperty());
          prev.keyIndex = keyIndex;
          prev.myValue = myValue;
          break;
        }
        case TABLE_ID_13: {
          // The thread-slot pair count is a short, and the thread-state count is a flag clamped to
          // zero or more.
          final int threadFrameCount = input.readShort();
          final int debugFrameCount = Math.max(input.readFlag(), 0);
          // Uptime and clock are computed before the counters and threadIdMap are replaced, so
          // both come from the previous telemetry record. For example, a previous counter 11 of 25
          // gives 2500 ms, and a clock value of 42 gives 42,000 ms.
          final long tsDurationMs = counters[11] * 100L;
          final int tsTimestampMsIndex = stringTable.getOrAddIndex(CLOCK_SEC_KEY, false);
          final long tsTimestampMs = threadIdMap.get(tsTimestampMsIndex) * 1000L;
          // Exactly 12 counters are read, filling the whole array.
          for (int counterI = 0; counterI < 12; counterI++) {
            counters[counterI] = input.readFlag();
          }

          final AbstractTranslatableIdMap telemetrySlotToThreadId = this.threadIdMap;
          // The key map is rebuilt from scratch for each telemetry record, so pairs from earlier
          // records do not carry over.
          telemetrySlotToThreadId.clear();
          for (int threadFrameI = 0; threadFrameI < threadFrameCount; threadFrameI++) {
            final int slotId = input.readFlag();
            final int threadId = input.readFlag();
            telemetrySlotToThreadId.put(slotId, threadId);
          }

          // Metrics use the new counters and key map together with the timestamps computed above.
          recordMetrics(tsDurationMs, tsTimestampMs);
          // A new batch is started for each telemetry record and stamped with the same times as
          // its metrics.
          ThreadProfilingRecordProto.Builder threadBatch = threadRecorder.addRecord();
          threadBatch.setUptimeTs(tsDurationMs);
          threadBatch.setAbsTs(tsTimestampMs);

          for (int debugFrameI = 0; debugFrameI < debugFrameCount; debugFrameI++) {
            final int slotId = input.readFlag();
            final int stackIndex = input.readFlag();
            final int isRunnable = input.readFlag();
            final long threadCpuTimeNs = input.readLong();

            // Each thread state's slot id is translated to a thread record index.
            threadBatch
                .addThreadStateBuilder()
                .setThread(mapId(slotId))
                .setFrame(stackIndex)
                .setState(isRunnable)
                .setThreadCpuTimeNs(threadCpuTimeNs);
          }

          break;
        }
        case TABLE_ID_14: {
          // Exceptions
          final int type = input.readFlag();
          final int stackId = input.readFlag();
          @SuppressWarnings("unused") int size = input.readFlag();
          final int count = input.readFlag();
          final long timestamp = input.readLong();

          // Only the type goes through mapId. The size field is read and dropped.
          source.getIndexTable().setCountedEvent(recordIndex, count, mapId(type), stackId, timestamp);
          break;
        }
        case TABLE_ID_15: {
          // EventInfo
          final int methodIndex = input.readFlag();
          final int timestamp = input.readFlag();
          // The value count is a short, followed by that many flags.
          final int size = input.readShort();
          final int[] values = new int[size];
          for (int valueI = 0; valueI < size; valueI++) {
            values[valueI] = input.readFlag();
          }

          EventRecord metrics = new EventRecord(methodIndex, timestamp, values);
          final EventTable def = this.source.getEvents().eventTableAt(methodIndex);
          // When the event table for this method has a primary column, that column's agent slot id
          // is rewritten in the same array the EventRecord was built on.
          if (def.primaryColumn != null) {
            // maps the agent slot id in the primary column to the thread record index
            values[def.primaryColumn.columnIndex] = mapId(values[def.primaryColumn.columnIndex]);
          }
          source.getMethodTable().setRecord(recordIndex, metrics);
          break;
        }
        case TABLE_ID_16: {
          final int keyIndex = input.readFlag();
          final int docsIndex = input.readFlag();
          Range method = new Range(keyIndex, docsIndex);
          source.getCodePoints().setRecord(recordIndex, method);
          break;
        }
        case TABLE_ID_17: {
          final long tagSomethingAllocationUnit = input.readLong();
          // Stored as a raw long under the record index.
          source.getCallCountingTable().setLong(recordIndex, tagSomethingAllocationUnit);
          break;
        }
        case TABLE_ID_18: {
          @SuppressWarnings("unused") final int timeOrSize = input.readFlag();
          @SuppressWarnings("unused") final int count = input.readFlag();
          break;
        }
        case TABLE_ID_19: {
          @SuppressWarnings("unused") final long time = input.readLong();
          break;
        }
        default: {
          throw new IllegalStateException("Invalid table index: " + tableId);
        }
      }
    }
  }

  /**
   * Builds all session metadata from the property entries and the tables filled by applyRecords,
   * so it reflects only records already applied. A missing string property becomes empty and a
   * missing int property becomes 0, while a missing mode makes it infer the mode from the loaded
   * tables.
   */
  @Override
  public void onStart() {
    final SnapshotInfo ctx = Preconditions2.requireNonNull(source.getContext().getSnapshotInfo());
    final PropertyTableProto.Builder node = PropertyTableProto.newBuilder();

    node.setAgentFullName(ctx.header.getAgentVersion());
    node.setOsName(getStringProperty("os.name.yjp"));
    node.setOsVersion(getStringProperty("os.version.yjp"));
    node.setOsArch(getSystemProperty(SystemProperties.OS_ARCH));
    node.setUserHome(getSystemProperty(SystemProperties.USER_HOME));
    // A pid that cannot be parsed falls back to -1. The processor count is at least 1.
    node.setPid(Strings.parseInt(getStringProperty("yk.pid"), -1));
    node.setProcessorCount(Math.max(getIntProperty("tele.processor_count"), 1));
    node.setIdeProjectName(getStringProperty("yjp.ide_project_name"));
    node.setClrVersion(getStringProperty("yjp.clr.version"));
    // Only the exact string true sets the flag.
    node.setIsDotnetCore("true".equals(getStringProperty("ynp.is.dotnet.core")));

    // These fields are set only when the property exists and its value index is not 0.
    final String workingDirectory = findStringProperty("yk.workingDirectory");
    if (workingDirectory != null) {
      node.setWorkingDirectory(workingDirectory);
    }
    final String logFilePath = findStringProperty("yk.logFilePath");
    if (logFilePath != null) {
      node.setLogFilePath(logFilePath);
    }
    final String jvmBootClassPath = findStringProperty("yjp.boot.class.path");
    if (jvmBootClassPath != null) {
      node.setJvmBootClassPath(jvmBootClassPath);
    }
    final String jvmOptions = findStringProperty("yjp.input.arguments");
    if (jvmOptions != null) {
      node.setJvmOptions(jvmOptions);
    }

    // Converts megabytes to bytes in long arithmetic; for example, 16384 becomes 17,179,869,184.
    node.setSystemPhysicalMemory(getIntProperty(PHYSICAL_MEMORY_MB_KEY) * 1024L * 1024L);

    node.setVmStartTimeMs(Strings.parseLong(getStringProperty("yjp.vm.starttime"), 0L));

    {
      // Multi-line values are split on newlines. A missing property gives the empty string, which
      // splits into one empty element.
      String sourceValue = getStringProperty("yjp.command.line");
      node.addAllCommandLine(List.of(sourceValue.split("\n")));
    }

    {
      String sourceValue = getStringProperty("yk.env");
      node.addAllProcessEnvironment(List.of(sourceValue.split("\n")));
    }

    node.addAllJvmProperty(collectJvmProperties());
    node.addAllGarbageCollectorName(collectGcNames());
    source.getProperties().setMeta(node.build());

    // Each nanosecond value is stored as two int properties, a low and a high one, which
    // ByteCodec.combine joins into a long.
    long uptimeNs = ByteCodec.combine(getIntProperty("yjp.uptime.ns.low"), getIntProperty("yjp.uptime.ns.high"));
    DatabaseMetaTableProto.Builder databaseMeta = DatabaseMetaTableProto.newBuilder().setUptimeNs(uptimeNs);
    source.getMetaTable().setMeta(databaseMeta.build());

    final ProfilingModeTableProto.Builder profilingModes = ProfilingModeTableProto.newBuilder();

    final long allocationProfilingStartNs = ByteCodec.combine(getIntProperty("yjp.allocation.recording.start.ns.low"), getIntProperty("yjp.allocation.recording.start.ns.high"));
    final long allocationProfilingEndNs = ByteCodec.combine(getIntProperty("yjp.allocation.recording.end.ns.low"), getIntProperty("yjp.allocation.recording.end.ns.high"));

    // The recorded mode is used only when both halves exist. Otherwise the mode is inferred: BCI
    // if any edge records were loaded, else off.
    final Integer allocationModeLow = findIntProperty("yjp.last.allocation.recording.mode.low");
    final Integer allocationModeHigh = findIntProperty("yjp.last.allocation.recording.mode.high");
    final AllocationProfilingMode allocationProfilingMode;
    if (allocationModeLow != null && allocationModeHigh != null) {
      allocationProfilingMode = toAllocationMode(ByteCodec.combine(allocationModeLow, allocationModeHigh));
    } else {
      if (source.getEdgeTable().hasRecords()) {
        allocationProfilingMode = ALLOC_MODE_BCI;
      } else {
        allocationProfilingMode = ALLOC_MODE_OFF;
      }
    }

    profilingModes.setAllocMode(allocationProfilingMode);
    final AllocInfoTableProto.Builder allocationInfo = AllocInfoTableProto.newBuilder()
        .setAllocationProfilingStartNs(allocationProfilingStartNs)
        .setAllocationProfilingEndNs(allocationProfilingEndNs);
    source.getEdgeTable().setMeta(allocationInfo.build());

    // Any non-zero value enables sample counts, and a missing property reads as 0.
    source.getContext().withSampleCounts = 0 != getIntProperty("yk.cpu.sampling.with.sample.counts");

    long cpuProfilingStartNs = ByteCodec.combine(getIntProperty("yjp.cpu.profiling.start.ns.low"), getIntProperty("yjp.cpu.profiling.start.ns.high"));
    long cpuProfilingEndNs = ByteCodec.combine(getIntProperty("yjp.cpu.profiling.end.ns.low"), getIntProperty("yjp.cpu.profiling.end.ns.high"));

    // As with allocation, a missing half means the mode is inferred. CPU data gives tracing or
    // sampling, depending on the snapshot's tracing flag; otherwise call-counting data gives call
    // counting; otherwise the mode is off.
    final Integer cpuModeLow = findIntProperty("yjp.last.cpu.profiling.mode.low");
    final Integer cpuModeHigh = findIntProperty("yjp.last.cpu.profiling.mode.high");
    final CpuProfilingMode cpuProfilingMode;
    if (cpuModeLow != null && cpuModeHigh != null) {
      cpuProfilingMode = toCpuMode(ByteCodec.combine(cpuModeLow, cpuModeHigh));
    } else {
      if (source.getCpuProfilingTable().hasData()) {
        cpuProfilingMode = ctx.cpuTracing ? CPU_MODE_TRACING : CPU_MODE_SAMPLING;
      } else if (source.getCallCountingTable().hasData()) {
        cpuProfilingMode = CPU_MODE_CALL_COUNTING;
      } else {
        cpuProfilingMode = CPU_MODE_OFF;
      }
    }

    profilingModes.setCpuMode(cpuProfilingMode);
    final CpuProfilingTableProto.Builder cpuProfilingInfo = CpuProfilingTableProto.newBuilder()
        .setCpuProfilingStartNs(cpuProfilingStartNs)
        .setCpuProfilingEndNs(cpuProfilingEndNs);
    source.getCpuProfilingTable().setMeta(cpuProfilingInfo.build());
    // Records the thread-frame table's capacity as it is at this point.
    source.getThreadFrameTable().setMeta(ThreadFrameTableProto.newBuilder().setCapacity(source.getThreadFrameTable().capacity()).build());

    long monitorProfilingDurationNs = ByteCodec.combine(getIntProperty("yjp.monitor.profiling.duration.ns.low"), getIntProperty("yjp.monitor.profiling.duration.ns.high"));
    // Monitor timing is written only for durations above 1, with the start fixed at 1.
    if (monitorProfilingDurationNs > 1) {
      MonitorTableProto.Builder monitorInfo = MonitorTableProto.newBuilder()
          .setMonitorProfilingStartNs(1)
          .setMonitorProfilingEndNs(monitorProfilingDurationNs);
      source.getGcTable().setMeta(monitorInfo.build());
    }

    // Monitor and exception modes are on exactly when their tables have records.
    profilingModes.setMonitorMode(source.getGcTable().hasRecords() ? MONITOR_MODE_ON : MONITOR_MODE_OFF);
    profilingModes.setExceptionMode(source.getIndexTable().hasRecords() ? EXCEPTION_MODE_ON : EXCEPTION_MODE_OFF);

    EventStorageTableProto.Builder events = EventStorageTableProto.newBuilder();
    source.getMethodTable().setMeta(events.build());

    // Both max sizes are read straight from property entries 6 and 1, by record index rather than
    // by key, and multiplied by 1024.
    long heapSizeBytes = valueAt(SLOT_KIND_6) * 1024L;
    metricRegistry.getDefinitionBuilder("alvero.memory.heap.total").getMemoryPoolBuilder().setMaxSize(heapSizeBytes);

    long nonHeapSizeBytes = valueAt(SLOT_KIND_1) * 1024L;
    metricRegistry.getDefinitionBuilder("alvero.memory.non.heap.total").getMemoryPoolBuilder().setMaxSize(nonHeapSizeBytes);

    // Metrics and thread batches go to the session context only after the max sizes above are set
    // on the definitions.
    metricRegistry.exportTo(source.getContext());
    threadRecorder.writeTo(source.getContext());

    // Thread mode is set only when at least one telemetry batch was recorded; otherwise the
    // builder leaves it unset.
    if (!threadRecorder.isEmpty()) {
      profilingModes.setThreadMode(THREAD_MODE_FULL);
    }

    source.getProfilingModeTable().setMeta(profilingModes.build());
  }

  /** Collects the properties that are not covered by the fields set above. */
  /**
   * The indexed properties as key/value pairs, deleted (null) entries left out.
   */
  private @NotNull List<Map.Entry<Integer, IndexedProperty>> entryList() {
    List<Map.Entry<Integer, IndexedProperty>> result = new ArrayList<>();
    for (MapIterator<IndexedProperty> it = entries.entryIterator(); it.hasNext(); ) {
      it.advance();
      if (it.value() != null) {
        // Copies the key and value into a new entry, so callers get a plain list they can iterate
        // repeatedly.
        result.add(new AbstractMap.SimpleEntry<>(it.key(), it.value()));
      }
    }
    return result;
  }

  /**
   * Turns live property entries into key/value pairs by resolving both string indices. A pair is
   * dropped if either index is negative or does not resolve. It is also dropped if its key starts
   * with any listed prefix, which covers keys that onStart reads separately, such as the pid,
   * working directory, environment, physical memory and collector names.
   */
  @SuppressWarnings("DataFlowIssue")
  private @NotNull ArrayList<KeyValuePairProto> collectJvmProperties() {
    ArrayList<KeyValuePairProto> result = new ArrayList<>();
    // A deleted entry holds null and is left out by entryList, so the cast and field reads are safe.
    for (Map.Entry<Integer, IndexedProperty> e: entryList()) {
      final IndexedProperty property = e.getValue();
      final int keyIndex = property.keyIndex;
      final int value = property.myValue;
      final String key = keyIndex >= 0 ? source.findString(keyIndex) : null;
      final String myValue = value >= 0 ? source.findString(value) : null;
      if (
          key == null
              || myValue == null
              || key.startsWith("mem.pool.")
              || key.startsWith("tele.")
              || key.startsWith("telec.")
              || key.startsWith("yjp.")
              || key.startsWith("collector.name.")
              || key.startsWith("yk.env")
              || key.startsWith("yk.logFilePath")
              || key.startsWith(PHYSICAL_MEMORY_MB_KEY)
              || key.startsWith("yk.pid")
              || key.startsWith("yk.workingDirectory")
      ) {
        continue;
      }
      result.add(KeyValuePairProto.newBuilder().setKey(key).setValue(myValue).build());
    }
    return result;
  }

  /**
   * Gathers the values of properties whose key starts with the collector name prefix, skipping
   * missing or empty values and keeping entry order.
   */
  private @NotNull ArrayList<String> collectGcNames() {
    ArrayList<String> result = new ArrayList<>();
    for (Map.Entry<Integer, IndexedProperty> e: entryList()) {
      final IndexedProperty property = e.getValue();
      final int keyIndex = property.keyIndex;
      final int value = property.myValue;
      final String key = keyIndex >= 0 ? source.findString(keyIndex) : null;
      final String myValue = value >= 0 ? source.findString(value) : null;
      if (key == null || Strings.isEmpty(myValue) || !key.startsWith("collector.name.")) {
        continue;
      }
      result.add(myValue);
    }
    return result;
  }

  /**
   * A missing property becomes the empty string.
   */
  private @NotNull String getStringProperty(@NotNull String name) {
    return Strings.nullToEmpty(findStringProperty(name));
  }

  /**
   * The property's int value is itself a string index. A value of 0, which also results when the
   * key is unknown, returns null.
   */
  private @Nullable2 String findStringProperty(@NotNull String name) {
    int index = getIntProperty(name);
    return index != 0 ? source.findString(index) : null;
  }

  private @NotNull String getSystemProperty(@NotNull SystemProperties.Key property) {
    return getStringProperty(property.getName());
  }

  /**
   * Reads the value of the property stored at a record index, not under a key.
   */
  private int valueAt(int index) {
    return entries.get(index).myValue;
  }

  /**
   * Returns 0 when the key is unknown, so 0 and absent look the same; findIntProperty returns null
   * instead.
   */
  private int getIntProperty(@NotNull String name) {
    int slot = findIndex(name);
    return slot == -1 ? 0 : valueAt(slot);
  }

  private @Nullable2 Integer findIntProperty(@NotNull String name) {
    int slot = findIndex(name);
    return slot == -1 ? null : valueAt(slot);
  }

  /**
   * Looks the name up in the string table, then scans the live entries for one whose key index
   * matches, returning the first matching record index or -1. A string index of 0 means the name
   * is not in the table. Each call rebuilds and scans the whole entry list.
   */
  @SuppressWarnings("DataFlowIssue")
  private int findIndex(@NotNull String name) {
    final int nameIndex = source.lookupIndex(name, false);
    if (nameIndex == 0) {
      return -1;
    }
    for (Map.Entry<Integer, IndexedProperty> e: entryList()) {
      if (e.getValue().keyIndex == nameIndex) {
        return e.getKey();
      }
    }
    return -1;
  }

  public @NotNull ProfilingSession getSource() {
    return this.source;
  }

  /**
   * The flag tests run in order and the first match wins, so a value that passes several tests
   * maps to the earliest one; no match gives off.
   */
  private static @NotNull AllocationProfilingMode toAllocationMode(long value) {
    if (MethodFlagTests.isEntry(value)) {
      return ALLOC_MODE_BCI;
    } else if (MethodFlagTests.isHidden(value)) {
      return ALLOC_MODE_SAMPLED_STACKS;
    } else if (MethodFlagTests.isSynthetic(value)) {
      return ALLOC_MODE_OBJECT_COUNTING;
    } else if (MethodFlagTests.isExtended(value)) {
      return ALLOC_MODE_HEAP_SAMPLING;
    } else {
      return ALLOC_MODE_OFF;
    }
  }

  /**
   * Same order rule as the allocation mapping: the first passing test decides, and no match gives
   * off.
   */
  private static @NotNull CpuProfilingMode toCpuMode(long value) {
    if (MethodFlagTests.isNativeFlag(value)) {
      return CPU_MODE_SAMPLING;
    } else if (MethodFlagTests.isNativePrivate(value)) {
      return CPU_MODE_TRACING;
    } else if (MethodFlagTests.isNativeStatic(value)) {
      return CPU_MODE_CALL_COUNTING;
    } else {
      return CPU_MODE_OFF;
    }
  }

  /**
   * Mutable holder for a property's key and value string indices, updated in place when a later
   * record arrives with the same index.
   */
  private static class IndexedProperty {
    public int keyIndex;
    public int myValue;
  }
}
