/*
 * Collects counter definitions and their timestamped samples while a profile is read, then writes
 * them into ProfileData. addDefinition and addMemoryPoolDefinition give each definition an id
 * equal to its list position and map its guid to that id. recordLong, recordDouble and
 * recordMemoryPool look up that id and stamp the sample with the timestamps from the last
 * setTimestamps call, so setTimestamps must come before the samples it dates. exportTo copies each
 * definition to the same index of the CounterDefinitionTable and builds one CounterTable per
 * definition, holding its samples sorted by uptime.
 */
package com.alvero.snapshot;

import app.hash.IntObjectMap;
import app.hash.ObjectIntMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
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

public final class CounterRegistry {

  /**
   * The position in this list is the definition id, and the same number keys recordsByDefinition
   * and the exported tables.
   */
  @NotNull private final ArrayList<CounterDefinitionRecordProto.Builder> definitions = new ArrayList<>();
  @NotNull private final ObjectIntMap<String> nameIndex = new ObjectIntMap<>();
  @NotNull private final IntObjectMap<ArrayList<CounterRecordProto.Builder>> recordsByDefinition = new IntObjectMap<>();

  /**
   * These timestamps are shared by every sample added until the next setTimestamps call, and both
   * are 0 before the first call.
   */
  private long uptimeTs;
  private long absTs;

  public void setTimestamps(long uptimeTs, long absTs) {
    this.uptimeTs = uptimeTs;
    this.absTs = absTs;
  }

  /**
   * The list is created on first use, so a definition that never received a sample still gets an
   * empty list, and exportTo then writes an empty table for it.
   */
  private @NotNull ArrayList<CounterRecordProto.Builder> getRecordList(int definitionId) {
    ArrayList<CounterRecordProto.Builder> records = recordsByDefinition.get(definitionId);
    if (records == null) {
      records = new ArrayList<>();
      recordsByDefinition.put(definitionId, records);
    }
    return records;
  }

  public void exportTo(@NotNull ProfileData data) {
    CounterDefinitionTable definitions = data.getCounterDefinitionTable();
    for (int i = 0; i < this.definitions.size(); i++) {
      definitions.fillRecord(i, this.definitions.get(i));

      @NotNull ArrayList<CounterRecordProto.Builder> records = getRecordList(i);
      // Samples are sorted by uptime because they may arrive out of order. List.sort is stable, so
      // samples with equal uptime keep the order in which they were added.
      records.sort(Comparator.comparingLong(CounterRecordProto.Builder::getUptimeTs));

      CounterTableProto.Builder table = CounterTableProto.newBuilder();
      // Start 0, end and capacity all set to the sample count make the ring buffer hold exactly
      // these samples with no wrap. For example, 5 samples give start 0, end 5 and capacity 5, and
      // sample j lands in slot j % 5 = j.
      table
          .setDefinitionId(i)
          .setStartIndex(0)
          .setEndIndex(records.size())
          .setCapacity(records.size());
      CounterTable counterTable = data.getOrCreateNode(i);
      // setProto must run before buildRecord, because buildRecord rejects any index outside start
      // to end, and with the default proto (end 0) every index would be rejected.
      counterTable.setProto(table.build());
      for (int j = 0; j < records.size(); j++) {
        counterTable.buildRecord(j, records.get(j));
      }
    }
  }

  public @NotNull CounterDefinitionRecordProto.Builder getDefinitionBuilder(@NotNull String name) {
    int idx = nameIndex.getOrDefault(name, -1);
    // An unknown name fails this precondition, with the name passed along to the check.
    Preconditions2.requireFalse(idx < 0, name);
    return definitions.get(idx);
  }

  public void addDefinition(@NotNull String name,
                            @NotNull List<String> tags,
                            @NotNull MetricType type,
                            @NotNull CounterUnit unit,
                            @NotNull DataType dataType,
                            @NotNull String... path) {
    // The id is the current size, so it matches the index at which the builder is added below.
    int idx = definitions.size();
    definitions.add(CounterDefinitionRecordProto.newBuilder()
        .setId(idx)
        .setGuid(name)
        .addAllPath(List.of(path))
        .addAllTag(tags)
        .setAbsolute(
            AbsoluteCounterDefinitionProto.newBuilder()
                .setMetricType(type)
                .setDataType(dataType)
                .setUnit(unit))
    );
    nameIndex.put(name, idx);
  }

  public void addMemoryPoolDefinition(@NotNull String name,
                                      @NotNull String poolName,
                                      @NotNull MemoryPoolTypeProto poolType,
                                      long maxHint,
                                      @NotNull String... path) {
    int idx = definitions.size();
    // Memory pool definitions always carry the single tag "memory" and a memory pool section in
    // place of the absolute-counter section used by addDefinition.
    definitions.add(CounterDefinitionRecordProto.newBuilder()
        .setId(idx)
        .setGuid(name)
        .addAllPath(List.of(path))
        .addTag("memory")
        .setMemoryPool(
            MemoryPoolDefinitionProto.newBuilder()
                .setName(poolName)
                .setType(poolType)
                .setMaxSize(maxHint))
    );
    nameIndex.put(name, idx);
  }

  public void recordLong(@NotNull String name, long value) {
    CounterRecordProto.Builder record = CounterRecordProto.newBuilder();
    record.getAbsoluteValueCounterBuilder().setLongValue(value);
    addRecord(name, record);
  }

  public void recordDouble(@NotNull String name, double value) {
    CounterRecordProto.Builder record = CounterRecordProto.newBuilder();
    record.getAbsoluteValueCounterBuilder().setDoubleValue(value);
    addRecord(name, record);
  }

  public void recordMemoryPool(@NotNull String guid, long used, long committed) {
    CounterRecordProto.Builder record = CounterRecordProto.newBuilder();
    record.getMemoryPoolCounterBuilder()
        .setUsed(used)
        .setCommitted(committed);
    addRecord(guid, record);
  }

  /**
   * The timestamps are copied into the sample now, so a later setTimestamps call does not change
   * samples that were already recorded.
   */
  private void addRecord(@NotNull String name, @NotNull CounterRecordProto.Builder record) {
    int idx = nameIndex.getOrDefault(name, -1);
    Preconditions2.requireFalse(idx < 0, name);
    record.setAbsTs(absTs);
    record.setUptimeTs(uptimeTs);
    getRecordList(idx).add(record);
  }

}
