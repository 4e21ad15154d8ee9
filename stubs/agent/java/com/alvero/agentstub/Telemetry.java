/*
 * Stand-in of the profiler agent (a host program that is not part of this project): the telemetry of the profiled JVM,
 * sampled once a second from its MXBeans (CPU time, classes, threads, GC, heap and non-heap memory) while telemetry is
 * on (GC also as the call counter that a live Summary reads: collections, their summed time, the longest since the last
 * sample), under the counter names, paths and tags that the program's own TelemetryWriter gives a snapshot's telemetry; and
 * the database stream that QueryDatabase answers with, as the program's DatabaseStreamReader reads it: the stream
 * header, then each table (its TableProto, then its records as key, length, message, ended by -1), ended by -1; the
 * Profiler's tables follow the counters.
 */
package com.alvero.agentstub;

import com.alvero.protocol.generated.AbsoluteCounterDefinitionProto;
import com.alvero.protocol.generated.CallCounterDefinitionProto;
import com.alvero.protocol.generated.CompressionType;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterDefinitionTableProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterTableProto;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.DataType;
import com.alvero.protocol.generated.DatabaseMetaTableProto;
import com.alvero.protocol.generated.DatabaseStreamProto;
import com.alvero.protocol.generated.MemoryPoolDefinitionProto;
import com.alvero.protocol.generated.MemoryPoolTypeProto;
import com.alvero.protocol.generated.MetricType;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.TableProto;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.sun.management.GarbageCollectionNotificationInfo;
import com.sun.management.OperatingSystemMXBean;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import javax.management.NotificationEmitter;
import javax.management.openmbean.CompositeData;

final class Telemetry {
  private static final int CAPACITY = 3600;
  private final List<CounterDefinitionRecordProto> definitions = new ArrayList<>();
  private final CounterRecordProto[][] samples;
  /** Samples [start, end) are kept; a reset moves start to end. */
  private int start;
  private int end;
  private int resets;
  /** The database's mod count, which the Profiler's records share. */
  final AtomicInteger modCount = new AtomicInteger();
  /** The longest collection (ns) since the last sample, from the collectors' notifications. */
  private final AtomicLong gcMaxNs = new AtomicLong();

  Telemetry() {
    absolute("alvero.cpu.process.total.ns", List.of("cpu"), MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS, "CPU time", "Process (user + kernel)");
    absolute("alvero.classes.loaded.count", List.of(), MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, "Classes", "Loaded classes");
    absolute("alvero.threads.live.total.count", List.of(), MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, "Threads", "All threads");
    absolute("alvero.threads.live.daemon.count", List.of(), MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, "Threads", "Daemon threads");
    absolute("alvero.gc.total.count", List.of(), MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NUMBER, "Garbage collectors", "All collectors", "Count");
    absolute("alvero.gc.total.ns", List.of(), MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS, "Garbage collectors", "All collectors", "Time");
    pool("alvero.memory.heap.total", MemoryPoolTypeProto.HEAP, ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax(), "Memory", "Heap", "All pools");
    pool("alvero.memory.non.heap.total", MemoryPoolTypeProto.NON_HEAP, ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getMax(), "Memory", "Non-Heap", "All pools");
    definitions.add(CounterDefinitionRecordProto.newBuilder().setId(definitions.size()).setGuid("alvero.gc.total")
        .addAllPath(List.of("Garbage collectors", "All collectors")).setCall(CallCounterDefinitionProto.getDefaultInstance()).build());
    samples = new CounterRecordProto[definitions.size()][CAPACITY];
    for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
      ((NotificationEmitter) gc).addNotificationListener((notification, handback) -> gcMaxNs.accumulateAndGet(
          GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData()).getGcInfo().getDuration() * 1_000_000L,
          Math::max), notification -> notification.getType().equals(GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION), null);
    }
  }

  private void absolute(String guid, List<String> tags, MetricType type, CounterUnit unit, String... path) {
    definitions.add(CounterDefinitionRecordProto.newBuilder().setId(definitions.size()).setGuid(guid).addAllPath(List.of(path))
        .addAllTag(tags).setAbsolute(AbsoluteCounterDefinitionProto.newBuilder().setMetricType(type).setUnit(unit)
            .setDataType(DataType.DATA_TYPE_LONG)).build());
  }

  private void pool(String guid, MemoryPoolTypeProto type, long max, String... path) {
    definitions.add(CounterDefinitionRecordProto.newBuilder().setId(definitions.size()).setGuid(guid).addAllPath(List.of(path))
        .addTag("memory").setMemoryPool(MemoryPoolDefinitionProto.newBuilder().setName("All pools").setType(type).setMaxSize(max))
        .build());
  }

  /** One sample of every counter, stamped with the JVM's uptime and the time (ms). */
  synchronized void sample() {
    long gcCount = 0;
    long gcMs = 0;
    for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
      gcCount += Math.max(0, gc.getCollectionCount());
      gcMs += Math.max(0, gc.getCollectionTime());
    }
    MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
    MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
    long[] values = {
        ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime(),
        ManagementFactory.getClassLoadingMXBean().getLoadedClassCount(),
        ManagementFactory.getThreadMXBean().getThreadCount(),
        ManagementFactory.getThreadMXBean().getDaemonThreadCount(),
        gcCount,
        gcMs * 1_000_000L};
    long uptimeMs = ManagementFactory.getRuntimeMXBean().getUptime();
    long nowMs = System.currentTimeMillis();
    for (int i = 0; i < definitions.size(); i++) {
      CounterRecordProto.Builder record = CounterRecordProto.newBuilder().setUptimeTs(uptimeMs).setAbsTs(nowMs);
      if (i < values.length) {
        record.getAbsoluteValueCounterBuilder().setLongValue(values[i]);
      } else if (i < values.length + 2) {
        MemoryUsage usage = i == values.length ? heap : nonHeap;
        record.getMemoryPoolCounterBuilder().setUsed(usage.getUsed()).setCommitted(usage.getCommitted());
      } else {
        record.getCallCounterBuilder().setCount(gcCount).setMaxDurationNs(gcMaxNs.getAndSet(0)).getSumDurationBuilder()
            .setSeconds(gcMs / 1000).setNanos((int) (gcMs % 1000) * 1_000_000);
      }
      samples[i][end % CAPACITY] = record.build();
    }
    end++;
    start = Math.max(start, end - CAPACITY);
    modCount.incrementAndGet();
  }

  /** What the telemetry database holds (GetDatabaseStatistics). */
  synchronized String statistics() {
    return "counters=" + definitions.size() + "; samples=" + (end - start) + "; capacity=" + CAPACITY + "; sampled=" + end
        + "; resets=" + resets + "; modCount=" + modCount;
  }

  /** The charts start again (ResetTelemetry). */
  synchronized void reset() {
    start = end;
    resets++;
    modCount.incrementAndGet();
  }

  /**
   * The database as QueryDatabase answers: its meta, the profiling modes, the counter definitions and samples, then the
   * profiler's tables with their records changed past the query's mod count.
   */
  synchronized void write(OutputStream out, ProfilingModeTableProto modes, Profiler profiler, int since) throws IOException {
    DatabaseStreamProto.newBuilder().setCompressionType(CompressionType.UNCOMPRESSED).build().writeDelimitedTo(out);
    CodedOutputStream coded = CodedOutputStream.newInstance(out);
    table(coded, TableProto.newBuilder().setDatabaseMeta(DatabaseMetaTableProto.newBuilder().setModCount(modCount.get())
        .setUptimeNs(ManagementFactory.getRuntimeMXBean().getUptime() * 1_000_000L)).build());
    coded.writeInt32NoTag(-1);
    table(coded, TableProto.newBuilder().setProfilingMode(modes).build());
    coded.writeInt32NoTag(-1);
    table(coded, TableProto.newBuilder().setCounterDefinition(CounterDefinitionTableProto.getDefaultInstance()).build());
    for (CounterDefinitionRecordProto definition : definitions) {
      record(coded, definition.getId(), definition);
    }
    coded.writeInt32NoTag(-1);
    for (CounterDefinitionRecordProto definition : definitions) {
      int id = definition.getId();
      table(coded, TableProto.newBuilder().setClearModCount(resets).setCounter(CounterTableProto.newBuilder().setDefinitionId(id)
          .setStartIndex(start).setEndIndex(end).setCapacity(CAPACITY)).build());
      for (int index = start; index < end; index++) {
        record(coded, index, samples[id][index % CAPACITY]);
      }
      coded.writeInt32NoTag(-1);
    }
    profiler.write(coded, since);
    coded.writeInt32NoTag(-1);
    coded.flush();
  }

  static void table(CodedOutputStream out, TableProto table) throws IOException {
    out.writeUInt32NoTag(table.getSerializedSize());
    table.writeTo(out);
  }

  static void record(CodedOutputStream out, int key, MessageLite record) throws IOException {
    out.writeUInt32NoTag(key);
    out.writeUInt32NoTag(record.getSerializedSize());
    record.writeTo(out);
  }
}
