/*
 * When reading finishes, pulls values stored in static fields of named classes in the heap
 * snapshot and publishes them into the profiling context. The output is a property table (system
 * properties, pid, start time, paths, environment, collector names), a meta table with uptime, and
 * counters and memory pools written together at the end. The nested TelemetryReader looks up the
 * classes once by name and reads static long and string fields, returning defaults when a class or
 * field is absent. Each metric passes a sign check first, so fields read as -1 because they are
 * missing are not published.
 */
package com.alvero.graph;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.g.d.collections.ArrayCursor;
import com.alvero.g.d.collections.ArrayElements;
import com.alvero.dump.lookup.HeapValueReader;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.DataType;
import com.alvero.protocol.generated.DatabaseMetaTableProto;
import com.alvero.protocol.generated.MemoryPoolTypeProto;
import com.alvero.protocol.generated.MetricType;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TelemetryPublisher implements TableReader {

    public TelemetryPublisher(@NotNull final Database database, @NotNull final ProfilingContext tables) {
        this.snapshotSource = database;
        this.tableSet = tables;
    }

    @Override
    public void onFinish() {
        final PropertyTableProto.Builder propertyTable = PropertyTableProto.newBuilder();
        final HeapSnapshot hs = this.snapshotSource.getMemPart();
        // Without a heap snapshot nothing is published, not even an empty property table.
        if (hs == null)
            return;

        // A failure while reading system properties is logged and the remaining telemetry is still
        // collected; properties added before the failure stay in the builder.
        try {
            for (var entry : HeapValueReader.readSystemProperties(hs).entrySet()) {
                propertyTable.addJvmPropertyBuilder().setKey(entry.getKey()).setValue(entry.getValue());
            }
        }
        catch (Exception e) {
            Log.error(e);
        }

        final TelemetryReader reader = new TelemetryReader(hs);
        // If the class is absent, findClassId yields 0, getStringField returns null, and the name
        // is left unset below.
        final String agentFullName = reader.getStringField(
                hs.findClassId("com.alvero.Constants"), "APP_FULL_NAME");

        // The long is narrowed to int. Pid and start time are set unconditionally below, so the
        // defaults of -1 and 0 are published when the fields are absent.
        final int ourPid = (int)reader.getLongField(reader.coreClassId, "ourPid", -1);
        final String ourLogFilePath = reader.getStringField(reader.coreClassId, "ourLogFilePath");
        final String ourEnvironmentAsString = reader.getStringField(reader.coreClassId, "ourEnvironmentAsString");
        final String ourWorkingDirectory = reader.getStringField(reader.coreClassId, "ourWorkingDirectory");
        final long ourStartTimeMs = reader.getLongField(reader.coreClassId, "ourStartTimeMs", 0L);
        // -1 when missing, which the check before the uptime table drops.
        final long ourUptimeMs = reader.getTelemetryLong("ourUptimeMs");

        propertyTable.setVmStartTimeMs(ourStartTimeMs);
        propertyTable.setPid(ourPid);

        final int processorCount = (int)reader.getLongField(reader.telemetryThreadClassId, "ourProcessorCount", -1);
        if (processorCount > 0)
            propertyTable.setProcessorCount(processorCount);
        if (ourLogFilePath != null)
            propertyTable.setLogFilePath(ourLogFilePath);
        if (agentFullName != null)
            propertyTable.setAgentFullName(agentFullName);
        // The environment is held as one newline-separated string and stored as one entry per
        // line.
        if (ourEnvironmentAsString != null)
            propertyTable.addAllProcessEnvironment(List.of(ourEnvironmentAsString.split("\n")));
        if (ourWorkingDirectory != null)
            propertyTable.setWorkingDirectory(ourWorkingDirectory);

        propertyTable.addAllGarbageCollectorName(reader.getGcCollectorNames());

        this.tableSet.getCpuSamples().set(propertyTable.build());

        // Milliseconds become nanoseconds: 1500 ms is stored as 1,500,000,000 ns.
        if (ourUptimeMs > 0L)
            this.tableSet.getHeap().set(DatabaseMetaTableProto.newBuilder().setUptimeNs(ourUptimeMs * 1_000_000L).build());

        // Counters and samples collect here and are written in a single writeTo call at the end.
        final CounterRegistry metricSetBuilder = new CounterRegistry();
        final List<String> tags = List.of();

        // Two spellings of the field are read and the larger kept, so whichever exists beats the
        // other's -1 default. Example: ourCpuTimeMs missing (-1) and ourCPUTimeMs 2500 give 2500,
        // sampled as 2,500,000,000 ns.
        final long ourCpuTimeMs = Math.max(reader.getTelemetryLong("ourCpuTimeMs"), reader.getTelemetryLong("ourCPUTimeMs"));
        if (ourCpuTimeMs > 0L) {
            final String id = "alvero.cpu.process.total.ns";
            metricSetBuilder.addCounter(
                    id, tags, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS, DataType.DATA_TYPE_LONG);
            metricSetBuilder.addLongSample(id, ourCpuTimeMs * 1_000_000);
        }

        final long ourDaemonThreadCount = reader.getTelemetryLong("ourDaemonThreadCount");
        if (ourDaemonThreadCount > 0L) {
            final String id = "alvero.threads.live.daemon.count";
            metricSetBuilder.addCounter(
                    id, tags, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            metricSetBuilder.addLongSample(id, ourDaemonThreadCount);
        }

        final long ourLiveThreadCount = reader.getTelemetryLong("ourLiveThreadCount");
        if (ourLiveThreadCount > 0L) {
            final String id = "alvero.threads.live.total.count";
            metricSetBuilder.addCounter(
                    id, tags, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            metricSetBuilder.addLongSample(id, ourLiveThreadCount);
        }

        // Same two-name max as for CPU time; a value of 0 is not published.
        final long ourTotalStartedThreadCount = Math.max(
                reader.getTelemetryLong("ourTotalStartedThreadCount"), reader.getTelemetryLong("ourCreatedThreadCount"));
        if (ourTotalStartedThreadCount > 0L) {
            final String id = "alvero.threads.started.count";
            metricSetBuilder.addCounter(
                    id, tags, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            metricSetBuilder.addLongSample(id, ourTotalStartedThreadCount);
        }

        final long ourLoadedClassCount = reader.getTelemetryLong("ourLoadedClassCount");
        if (ourLoadedClassCount > 0L) {
            final String id = "alvero.classes.loaded.count";
            metricSetBuilder.addCounter(
                    id, tags, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            metricSetBuilder.addLongSample(id, ourLoadedClassCount);
        }

        final long ourUnloadedClassCount = reader.getTelemetryLong("ourUnloadedClassCount");
        // The check is >= 0 here, so a count of zero is still published and only a missing field
        // (-1) is dropped.
        if (ourUnloadedClassCount >= 0L) {
            final String id = "alvero.classes.unloaded.count";
            metricSetBuilder.addCounter(
                    id, tags, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            metricSetBuilder.addLongSample(id, ourUnloadedClassCount);
        }

        {
            final long ourHeapMemoryCommitted = reader.getTelemetryLong("ourHeapMemoryCommitted");
            final long ourHeapMemoryUsed = reader.getTelemetryLong("ourHeapMemoryUsed");
            // The heap pool needs both used and committed to be positive; the max is read only
            // then and passed as is, -1 if absent.
            if (ourHeapMemoryUsed > 0L && ourHeapMemoryCommitted > 0L) {
                final String id = "alvero.memory.heap.total";
                final long ourHeapMemoryMax = reader.getTelemetryLong("ourHeapMemoryMax");
                metricSetBuilder.addMemoryPool(id, "All pools", MemoryPoolTypeProto.HEAP, ourHeapMemoryMax);
                metricSetBuilder.addMemorySample(id, ourHeapMemoryUsed, ourHeapMemoryCommitted);
            }
        }

        {
            final long ourNonHeapMemoryCommitted = reader.getTelemetryLong("ourNonHeapMemoryCommitted");
            final long ourNonHeapMemoryUsed = reader.getTelemetryLong("ourNonHeapMemoryUsed");
            // Same rule as the heap pool: both values must be positive, and the max may be -1.
            if (ourNonHeapMemoryUsed > 0L && ourNonHeapMemoryCommitted > 0L) {
                final String id = "alvero.memory.non.heap.total";
                final long ourNonHeapMemoryMax = reader.getTelemetryLong("ourNonHeapMemoryMax");
                metricSetBuilder.addMemoryPool(id, "All pools", MemoryPoolTypeProto.NON_HEAP, ourNonHeapMemoryMax);
                metricSetBuilder.addMemorySample(id, ourNonHeapMemoryUsed, ourNonHeapMemoryCommitted);
            }
        }

        final long ourGcTotalCollectionCount = Math.max(
                reader.getTelemetryLong("ourGcTotalCollectionCount"), reader.getTelemetryLong("ourGCTotalCollectionCount"));
        // Zero is published; only -1 from both spellings is dropped.
        if (ourGcTotalCollectionCount >= 0L) {
            final String id = "alvero.gc.total.count";
            metricSetBuilder.addCounter(
                    id, tags, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            metricSetBuilder.addLongSample(id, ourGcTotalCollectionCount);
        }

        final long ourGcTotalCollectionTimeMs = Math.max(
                reader.getTelemetryLong("ourGcTotalCollectionTimeMs"), reader.getTelemetryLong("ourGCTotalCollectionTimeMs"));
        if (ourGcTotalCollectionTimeMs >= 0) {
            final String id = "alvero.gc.total.ns";
            metricSetBuilder.addCounter(
                    id, tags, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS, DataType.DATA_TYPE_LONG);
            // Milliseconds are scaled to nanoseconds to match COUNTER_UNIT_NS.
            metricSetBuilder.addLongSample(id, ourGcTotalCollectionTimeMs * 1_000_000L);
        }

        // All counters and pools gathered above go into the state table in this one call.
        metricSetBuilder.writeTo(this.tableSet.getState());
    }

    @NotNull private final Database snapshotSource;
    @NotNull private final ProfilingContext tableSet;

    /**
     * Resolves the three classes once; a findClassId result of 0 means absent, and every getter
     * then returns its default.
     */
    private static class TelemetryReader {
        public TelemetryReader(@NotNull final HeapSnapshot profilingSession) {
            this.snapshot = profilingSession;
            this.coreClassId = profilingSession.findClassId("com.alvero.runtime.Core");
            this.telemetryThreadClassId = profilingSession.findClassId("com.alvero.runtime.TelemetryThread");
            this.telemetryValuesClassId = profilingSession.findClassId("com.alvero.probes.triggers.TelemetryValues");
        }

        /**
         * The value comes from getRef and is used by getStringField as an object address;
         * defaultValue is returned when the class is absent or has no such static field.
         */
        private int getIntField(final int classId, @NotNull final String name, final int defaultValue) {
            final HeapSnapshot hs = this.snapshot;
            if (classId == 0)
                return defaultValue;

            final int idx = hs.getClassInfo(classId).indexOfStaticField(name);
            if (idx < 0)
                return defaultValue;

            return hs.getRef(classId, 5 + idx);
        }

        /**
         * Looks the name up among static long fields, separately from getIntField's lookup, and
         * returns defaultValue on a miss.
         */
        private long getLongField(final int classId, @NotNull final String name, final long defaultValue) {
            final HeapSnapshot hs = this.snapshot;
            if (classId == 0)
                return defaultValue;

            final int idx = hs.getClassInfo(classId).indexOfStaticLongField(name);
            if (idx < 0)
                return defaultValue;

            return hs.readField(classId, idx);
        }

        /**
         * The int field is read as an address, and 0 or a negative value means no string, giving
         * null.
         */
        @Nullable private String getStringField(final int classId, @NotNull final String name) {
            final int address = this.getIntField(classId, name, 0);
            return address > 0 ? this.snapshot.readString(address, true) : null;
        }

        /**
         * Every telemetry value defaults to -1, so the > 0 and >= 0 checks in onFinish drop
         * missing fields.
         */
        private long getTelemetryLong(@NotNull final String name) {
            return this.getLongField(this.telemetryValuesClassId, name, -1L);
        }

        /**
         * Scans the scratch set for the first TelemetryThread instance whose myCollectorNames
         * array can be iterated, then collects its string elements, skipping elements that are not
         * strings or have no chars. Instances without the field, with a null array or with no
         * array iterator are skipped and the scan goes on.
         */
        @NotNull ArrayList<String> getGcCollectorNames() {
            final ArrayList<String> result = new ArrayList<>();

            final HeapSnapshot hs = this.snapshot;
            if (this.telemetryThreadClassId == 0) {
                Log.warn("GC bean names cannot be retrieved: TelemetryThread class not found");
                return result;
            }

            for (BitMarkerIterator iterator = hs.getScratchSet().iterator(); iterator.next();) {
                final int address = iterator.current();
                final int classId = hs.getClassId(address);
                if (classId != this.telemetryThreadClassId)
                    continue;

                final int namesFieldIdx = hs.getClassInfo(classId).indexOfInstanceField("myCollectorNames");
                if (namesFieldIdx < 0) {
                    Log.debug("names field not found");
                    continue;
                }

                // A zero reference means the names array is null.
                final int namesFieldAddress = hs.getRef(address, 1 + namesFieldIdx);
                if (namesFieldAddress == 0) {
                    Log.debug("names field is 0");
                    continue;
                }

                final ArrayElements iterationStrategy = hs.getClassInfoOf(namesFieldAddress).getArrayElements();
                if (iterationStrategy == null) {
                    Log.debug("no iterator for names field");
                    continue;
                }

                for (ArrayCursor cursor = iterationStrategy.iterate(hs, namesFieldAddress); cursor.next();) {
                    final int elementAddress = cursor.current();
                    if (!hs.isString(elementAddress)) {
                        Log.debug("unexpected element in names");
                        continue;
                    }

                    final String value = hs.readString(elementAddress, true);
                    if (value == null) {
                        Log.debug("no chars for the element");
                        continue;
                    }

                    result.add(value);
                }

                // Stops after the first instance whose array was iterated, even if it contributed
                // no names.
                break;
            }

            // An empty list or one with more than two names is only logged; the list is returned
            // in every case.
            if (result.isEmpty()) {
                Log.debug("GC bean names: not found");
            } else if (result.size() > 2) {
                Log.debug("GC bean names: unexpected count: " + result);
            } else {
                return result;
            }
            return result;
        }

        @NotNull private final HeapSnapshot snapshot;
        private final int telemetryValuesClassId;
        private final int telemetryThreadClassId;
        private final int coreClassId;
    }
}
