/*
 * Collects counter and memory-pool definitions and their timestamped samples, then copies both
 * into a SnapshotData. Each definition gets an id equal to its position in tables; nameIndex maps
 * its guid to that id, and samplesByTable holds the sample builders for that id. Samples are
 * stamped with whatever setTimestamps last stored (zero before the first call), so the timestamps
 * must be set before adding the samples they belong to. writeTo sorts each id's samples by uptime
 * and writes the definition plus a counter table holding exactly that many records under the same
 * id.
 */
package com.alvero.graph;

import com.alvero.protocol.generated.AbsoluteCounterDefinitionProto;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterTableProto;
import com.alvero.protocol.generated.CounterUnit;
import com.alvero.protocol.generated.DataType;
import com.alvero.protocol.generated.MemoryPoolDefinitionProto;
import com.alvero.protocol.generated.MemoryPoolTypeProto;
import com.alvero.protocol.generated.MetricType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.hash.IntMap;
import app.hash.ObjectIndexMap;

import org.jetbrains.annotations.NotNull;

public final class CounterRegistry
{
    /**
     * Maps a guid to its definition id, which is also the index into tables and the key in
     * samplesByTable; lookups use -1 as the not-found value.
     */
    @NotNull
    private final ObjectIndexMap<String> nameIndex;
    /**
     * Definition builders in id order; they stay mutable, so changes made through getDefinition
     * show up in the next writeTo.
     */
    @NotNull
    private final ArrayList<CounterDefinitionRecordProto.Builder> tables;
    /**
     * Sample builders per definition id, in insertion order until writeTo sorts them; an id with
     * no samples has no entry until getOrCreateSamples adds an empty list.
     */
    @NotNull
    private final IntMap<ArrayList<CounterRecordProto.Builder>> samplesByTable;
    /**
     * Copied onto every sample added after setTimestamps, together with absTs; samples added
     * earlier keep the values they were given.
     */
    private long uptimeTs;
    private long absTs;

    public CounterRegistry() {
        this.nameIndex = new ObjectIndexMap<String>();
        this.tables = new ArrayList<>();
        this.samplesByTable = new IntMap<>();
    }

    public void setTimestamps(final long uptimeTs, final long absTs) {
        this.uptimeTs = uptimeTs;
        this.absTs = absTs;
    }

    @NotNull
    private ArrayList<CounterRecordProto.Builder> getOrCreateSamples(final int relIdx) {
        // The list is created on first use, so writeTo also gets an empty list for a definition
        // that never received a sample.
        ArrayList<CounterRecordProto.Builder> samples = this.samplesByTable.get(relIdx);
        if (samples == null) {
            samples = new ArrayList<CounterRecordProto.Builder>();
            this.samplesByTable.put(relIdx, samples);
        }
        if (samples == null)
            throw new IllegalStateException("Method must not return null");
        return samples;
    }

    public void writeTo(@NotNull final SnapshotData snapshot) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final CounterDefinitionTable definitionTable = snapshot.getCounterDefinitionTable();
        // Ids run from 0 to tables.size() - 1, so every definition is written, including those
        // without samples, and each definition id also serves as the snapshot's thread index.
        for (int definitionId = 0; definitionId < this.tables.size(); ++definitionId) {
            definitionTable.setDefinition(definitionId, this.tables.get(definitionId));
            final ArrayList<CounterRecordProto.Builder> samples = this.getOrCreateSamples(definitionId);
            // List.sort is stable, so samples with equal uptime stay in the order they were added;
            // the sort reorders the stored list itself.
            samples.sort(Comparator.comparingLong(sample -> sample.getUptimeTs()));
            CounterTableProto.Builder tableBuilder = CounterTableProto.newBuilder();
            // The window starts at 0 and capacity equals the count, so 3 samples give start 0, end
            // 3 and capacity 3, and each record index maps to its own slot. A later writeTo for
            // the same table after more samples were added changes the capacity, which
            // CounterTable.applyProto rejects once the old capacity is positive.
            tableBuilder.setDefinitionId(definitionId).setStartIndex(0).setEndIndex(samples.size()).setCapacity(samples.size());
            final CounterTable table = snapshot.getThread(definitionId);
            // The range must be applied before putRecord, which only accepts indices inside
            // [start, end).
            table.applyProto(tableBuilder.build());
            for (int recordIndex = 0; recordIndex < samples.size(); ++recordIndex) {
                table.putRecord(recordIndex, samples.get(recordIndex));
            }
        }
    }

    @NotNull
    public CounterDefinitionRecordProto.Builder getDefinition(@NotNull final String guid) {
        if (guid == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // An unknown guid yields -1 and is reported with the guid itself as the exception message.
        final int index = this.nameIndex.getOrDefault(guid, -1);
        if (index < 0) {
            throw new IllegalArgumentException(guid);
        }
        CounterDefinitionRecordProto.Builder definition = this.tables.get(index);
        if (definition == null)
            throw new IllegalStateException("Method must not return null");
        return definition;
    }

    public void addCounter(@NotNull final String guid, @NotNull final List<String> tags, @NotNull final MetricType metricType, @NotNull final CounterUnit unit, @NotNull final DataType dataType, @NotNull final String... path) {
        if (guid == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (tags == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if (metricType == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        if (unit == null)
            throw new IllegalArgumentException("Parameter 4 must not be null");
        if (dataType == null)
            throw new IllegalArgumentException("Parameter 5 must not be null");
        if (path == null)
            throw new IllegalArgumentException("Parameter 6 must not be null");
        // The id is taken before the add, so the first definition gets 0, the next 1, and so on.
        final int id = this.tables.size();
        // The path array is wrapped with List.of, which rejects null elements; tags are added in
        // list order.
        this.tables.add(CounterDefinitionRecordProto.newBuilder().setId(id)
                .setGuid(guid)
                .addAllPath(List.of(path))
                .addAllTag(tags)
                .setAbsolute(AbsoluteCounterDefinitionProto.newBuilder().setMetricType(metricType).setDataType(dataType).setUnit(unit)));
        this.nameIndex.put(guid, id);
    }

    public void addMemoryPool(@NotNull final String guid, @NotNull final String name, @NotNull final MemoryPoolTypeProto type, final long maxSize, @NotNull final String... path) {
        if (guid == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (name == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if (type == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        if (path == null)
            throw new IllegalArgumentException("Parameter 5 must not be null");
        // Memory pools share the id sequence and guid index with counters and always carry the
        // single tag "memory"; maxSize is stored as given.
        final int id = this.tables.size();
        this.tables.add(CounterDefinitionRecordProto.newBuilder().setId(id).setGuid(guid)
                .addAllPath(List.of(path)).addTag("memory")
                .setMemoryPool(MemoryPoolDefinitionProto.newBuilder().setName(name).setType(type).setMaxSize(maxSize)));
        this.nameIndex.put(guid, id);
    }

    public void addLongSample(@NotNull final String guid, final long value) {
        if (guid == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // The guid must already be registered, otherwise addSample throws before anything is
        // stored.
        final CounterRecordProto.Builder record = CounterRecordProto.newBuilder();
        record.getAbsoluteValueCounterBuilder().setLongValue(value);
        this.addSample(guid, record);
    }

    public void addDoubleSample(@NotNull final String guid, final double value) {
        if (guid == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        final CounterRecordProto.Builder record = CounterRecordProto.newBuilder();
        record.getAbsoluteValueCounterBuilder().setDoubleValue(value);
        this.addSample(guid, record);
    }

    public void addMemorySample(@NotNull final String guid, final long used, final long committed) {
        if (guid == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        final CounterRecordProto.Builder record = CounterRecordProto.newBuilder();
        // Any registered guid is accepted here, including one defined through addCounter.
        record.getMemoryPoolCounterBuilder().setUsed(used).setCommitted(committed);
        this.addSample(guid, record);
    }

    private void addSample(@NotNull final String guid, @NotNull final CounterRecordProto.Builder record) {
        if (guid == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (record == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // The guid is checked before stamping, so an unknown guid leaves no sample behind.
        final int index = this.nameIndex.getOrDefault(guid, -1);
        if (index < 0) {
            throw new IllegalArgumentException(guid);
        }
        // Both stamps come from the last setTimestamps call, so samples added between two calls
        // share the same times.
        record.setAbsTs(this.absTs);
        record.setUptimeTs(this.uptimeTs);
        this.getOrCreateSamples(index).add(record);
    }
}
