/*
 * Once the table stream ends, fills session metadata from the static fields of known runtime
 * classes in the heap snapshot: JVM system properties, process properties, uptime and a set of
 * counters. SnapshotReader finds the three class ids once, then reads fields by index and returns
 * a default when a class or field is missing. Telemetry values default to -1, and each counter is
 * defined and recorded only when its value passes that counter's check. The counters are exported
 * to the session context after all of them are recorded.
 */
package com.alvero.snapshot;

import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.DataType;
import com.alvero.protocol.generated.DatabaseMetaTableProto;
import com.alvero.protocol.generated.MemoryPoolTypeProto;
import com.alvero.protocol.generated.MetricType;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.allocation.Heap;
import com.alvero.g.d.collections.CollectionAdapter;
import com.alvero.g.d.collections.IntCursor;
import com.alvero.heapdump.phd.HeapReader;
import com.alvero.marker.BitIterator;
import com.alvero.ag.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelemetryCollector implements TableStreamReader {
    @NotNull private final Database database;
    @NotNull private final ProfilingSession session;

    public TelemetryCollector(@NotNull Database database, @NotNull ProfilingSession session) {
        this.database = database;
        this.session = session;
    }

    @Override
    public void onEnd() {
        // When the snapshot is missing, the method returns before the session is updated at all.
        PropertyTableProto.Builder properties = PropertyTableProto.newBuilder();
        var snapshot = database.getMemPart();
        if (snapshot == null) return;

        try {
            // A read or cast failure is logged and the method continues; any properties added
            // before the failure are kept.
            for (Map.Entry<?, ?> entry : HeapReader.readSystemProperties(snapshot).entrySet()) {
                properties.addJvmPropertyBuilder()
                        .setKey((String)entry.getKey())
                        .setValue((String)entry.getValue());
            }
        }
        catch (Exception e) {
            Logger2.error(e);
        }

        SnapshotReader reader = new SnapshotReader(snapshot);

        String appFullName = reader.readString(reader.coreTypeId, "ourAppFullName");
        // Falls back to a constants class; if that class or its field is missing, readString
        // yields null and no name is set.
        if (appFullName == null)
            appFullName = reader.readString(snapshot.findClass("com.alvero.Constants"), "APP_FULL_NAME");
        // The pid and start time are set even when they are missing, as -1 and 0.
        int pid = (int)reader.readLong(reader.coreTypeId, "ourPid", -1);
        String logFilePath = reader.readString(reader.coreTypeId, "ourLogFilePath");
        String processEnvironmentAsString = reader.readString(reader.coreTypeId, "ourEnvironmentAsString");
        String workingDirectory = reader.readString(reader.coreTypeId, "ourWorkingDirectory");
        long startTimeMs = reader.readLong(reader.coreTypeId, "ourStartTimeMs", 0);
        long uptimeMs = reader.telemetryLong("ourUptimeMs");

        properties.setVmStartTimeMs(startTimeMs);
        properties.setPid(pid);
        // Comes from the telemetry-thread class, not the core class, and is stored only when
        // positive.
        int processorCount = (int)reader.readLong(reader.threadTypeId, "ourProcessorCount", -1);
        if (processorCount > 0)
            properties.setProcessorCount(processorCount);
        if (logFilePath != null)
            properties.setLogFilePath(logFilePath);
        if (appFullName != null)
            properties.setAgentFullName(appFullName);
        if (processEnvironmentAsString != null)
            properties.addAllProcessEnvironment(List.of(processEnvironmentAsString.split("\n")));
        if (workingDirectory != null)
            properties.setWorkingDirectory(workingDirectory);
        // May add an empty list when no collector names were found.
        properties.addAllGarbageCollectorName(reader.gcCollectorNames());

        this.session.getProperties().setMeta(properties.build());

        // The uptime is written only when positive, since -1 means the field was missing.
        if (uptimeMs > 0) {
            long uptimeNs = InstantUtils.millisToNanos(uptimeMs);
            this.session.getMetaTable().setMeta(DatabaseMetaTableProto.newBuilder()
                    .setUptimeNs(uptimeNs)
                    .build());
        }

        CounterRegistry counters = new CounterRegistry();
        // A single empty tag list is shared by every counter definition.
        List noTags = List.of();

        // Two field spellings are tried; a missing one reads -1, so the other wins, for example
        // max(-1, 2300) = 2300.
        long processCpuTimeMs = Math.max(reader.telemetryLong("ourCpuTimeMs"), reader.telemetryLong("ourCPUTimeMs"));
        if (processCpuTimeMs > 0) {
            counters.addDefinition("alvero.cpu.process.total.ns", noTags, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS, DataType.DATA_TYPE_LONG);
            long ns = InstantUtils.millisToNanos(processCpuTimeMs);
            counters.recordLong("alvero.cpu.process.total.ns", ns);
        }

        long daemonThreadCount = reader.telemetryLong("ourDaemonThreadCount");
        // Zero is treated as absent for these thread and class gauges.
        if (daemonThreadCount > 0) {
            counters.addDefinition("alvero.threads.live.daemon.count", noTags, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            counters.recordLong("alvero.threads.live.daemon.count", daemonThreadCount);
        }

        long liveThreadCount = reader.telemetryLong("ourLiveThreadCount");
        if (liveThreadCount > 0) {
            counters.addDefinition("alvero.threads.live.total.count", noTags, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            counters.recordLong("alvero.threads.live.total.count", liveThreadCount);
        }

        long totalThreadCount = Math.max(reader.telemetryLong("ourTotalStartedThreadCount"), reader.telemetryLong("ourCreatedThreadCount"));
        if (totalThreadCount > 0) {
            counters.addDefinition("alvero.threads.started.count", noTags, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            counters.recordLong("alvero.threads.started.count", totalThreadCount);
        }

        long loadedClasses = reader.telemetryLong("ourLoadedClassCount");
        if (loadedClasses > 0) {
            counters.addDefinition("alvero.classes.loaded.count", noTags, MetricType.METRIC_TYPE_GAUGE, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            counters.recordLong("alvero.classes.loaded.count", loadedClasses);
        }

        long unloadedClasses = reader.telemetryLong("ourUnloadedClassCount");
        // A threshold of >= 0 records zero and skips only the -1 of a missing field, the same rule
        // the GC counters use.
        if (unloadedClasses >= 0) {
            counters.addDefinition("alvero.classes.unloaded.count", noTags, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            counters.recordLong("alvero.classes.unloaded.count", unloadedClasses);
        }

        long heapMemoryCommitted = reader.telemetryLong("ourHeapMemoryCommitted");
        long heapMemoryUsed = reader.telemetryLong("ourHeapMemoryUsed");
        // Both used and committed must be positive; the max is read separately and passed on even
        // when it is -1.
        if (heapMemoryUsed > 0 && heapMemoryCommitted > 0) {
            counters.addMemoryPoolDefinition("alvero.memory.heap.total", "All pools", MemoryPoolTypeProto.HEAP, reader.telemetryLong("ourHeapMemoryMax"));
            counters.recordMemoryPool("alvero.memory.heap.total", heapMemoryUsed, heapMemoryCommitted);
        }

        long nonHeapMemoryCommitted = reader.telemetryLong("ourNonHeapMemoryCommitted");
        long nonHeapMemoryUsed = reader.telemetryLong("ourNonHeapMemoryUsed");
        if (nonHeapMemoryUsed > 0 && nonHeapMemoryCommitted > 0) {
            counters.addMemoryPoolDefinition("alvero.memory.non.heap.total", "All pools", MemoryPoolTypeProto.NON_HEAP, reader.telemetryLong("ourNonHeapMemoryMax"));
            counters.recordMemoryPool("alvero.memory.non.heap.total", nonHeapMemoryUsed, nonHeapMemoryCommitted);
        }

        long gcCount = Math.max(reader.telemetryLong("ourGcTotalCollectionCount"), reader.telemetryLong("ourGCTotalCollectionCount"));
        if (gcCount >= 0) {
            counters.addDefinition("alvero.gc.total.count", noTags, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NUMBER, DataType.DATA_TYPE_LONG);
            counters.recordLong("alvero.gc.total.count", gcCount);
        }

        long gcTimeMs = Math.max(reader.telemetryLong("ourGcTotalCollectionTimeMs"), reader.telemetryLong("ourGCTotalCollectionTimeMs"));
        if (gcTimeMs >= 0) {
            counters.addDefinition("alvero.gc.total.ns", noTags, MetricType.METRIC_TYPE_MONOTONIC, CounterUnit.COUNTER_UNIT_NS, DataType.DATA_TYPE_LONG);
            long ns = InstantUtils.millisToNanos(gcTimeMs);
            counters.recordLong("alvero.gc.total.ns", ns);
        }

        // Runs after every definition and value has been registered.
        counters.exportTo(this.session.getContext());
    }

    /**
     * Caches the class ids of the core, telemetry-thread and telemetry-values classes; the read
     * methods treat an id of 0 as a missing class.
     */
    private static class SnapshotReader {

        @NotNull private final Heap snapshot;
        private final int telemetryTypeId;
        private final int threadTypeId;
        private final int coreTypeId;

        public SnapshotReader(@NotNull Heap snapshot) {
            this.snapshot = snapshot;
            this.coreTypeId = snapshot.findClass("com.alvero.runtime.Core");
            this.threadTypeId = snapshot.findClass("com.alvero.runtime.TelemetryThread");
            this.telemetryTypeId = snapshot.findClass("com.alvero.probes.triggers.TelemetryValues");
        }

        /**
         * Returns the default for type 0 or an unknown int field.
         */
        private int readInt(int type, @NotNull String field, int defaultValue) {
            Heap snapshot = this.snapshot;
            if (type == 0)
                return defaultValue;
            int fieldIndex = snapshot.getClassInfo(type).intFieldIndex(field);
            if (fieldIndex < 0)
                return defaultValue;
            // static values of this kind start after a fixed header of 5 slots
            return snapshot.readInt(type, 5 + fieldIndex);
        }

        private long readLong(int type, @NotNull String field, long defaultValue) {
            Heap snapshot = this.snapshot;
            if (type == 0)
                return defaultValue;
            int fieldIndex = snapshot.getClassInfo(type).longFieldIndex(field);
            if (fieldIndex < 0)
                return defaultValue;
            // Reads at the bare field index, without the offset that readInt adds.
            return snapshot.readLong(type, fieldIndex);
        }

        @Nullable
        private String readString(int type, @NotNull String valueField) {
            // The field holds a string object id; 0 or a negative id gives null.
            int name = readInt(type, valueField, 0);
            if (name > 0) {
                return snapshot.getString(name, true);
            }
            return null;
        }

        private long telemetryLong(@NotNull String field) {
            // -1 is the default that onEnd treats as a missing value.
            return readLong(this.telemetryTypeId, field, -1);
        }

        @NotNull
        ArrayList<String> gcCollectorNames() {
            // Scans every object for an instance of the telemetry-thread class and reads the
            // collection in its myCollectorNames field, keeping only elements that are strings.
            ArrayList<String> names = new ArrayList<>();

            Heap snapshot = this.snapshot;
            int type = this.threadTypeId;
            if (type != 0) {
                BitIterator processed = snapshot.getObjects().bitIterator();
                while (processed.hasNext()) {
                    int nextId = processed.next();
                    if (snapshot.getClassId(nextId) != this.threadTypeId)
                        continue;

                    int field = snapshot.getClassInfo(type).fieldIndex("myCollectorNames");
                    if (field < 0) {
                        Logger2.warn("names field not found");
                        continue;
                    }
                    // Reads the instance's slot 1 + field index to get the id of the names
                    // collection.
                    int namesRecordId = snapshot.readInt(nextId, 1 + field);
                    if (namesRecordId == 0) {
                        Logger2.warn("names field is 0");
                        continue;
                    }
                    CollectionAdapter adapter = snapshot.getObjectClassInfo(namesRecordId).getCollectionAdapter();
                    if (adapter == null) {
                        Logger2.warn("no iterator for names field");
                        continue;
                    }
                    IntCursor iter = adapter.iterate(snapshot, namesRecordId);
                    while (iter.hasNext()) {
                        int elementId = iter.current();
                        if (!snapshot.isString(elementId)) {
                            Logger2.warn("unexpected element in names");
                            continue;
                        }

                        String chars = snapshot.getString(elementId, true);
                        if (chars == null) {
                            Logger2.warn("no chars for the element");
                            continue;
                        }

                        names.add(chars);
                    }

                    // Stops after the first instance whose collection could be iterated, even if
                    // all of its elements were skipped; earlier failures move on to the next
                    // instance.
                    break;
                }

                // An empty list, or more than two names, is only logged; the list is still
                // returned.
                if (names.isEmpty()) {
                    Logger2.warn("GC bean names: not found");
                    return names;
                }
                if (names.size() > 2) {
                    Logger2.warn("GC bean names: unexpected count: " + names);
                    return names;
                }
            }
            else {
                // With no telemetry-thread class, the list stays empty.
                Logger2.info("GC bean names cannot be retrieved: TelemetryThread class not found");
            }

            return names;
        }
    }
}
