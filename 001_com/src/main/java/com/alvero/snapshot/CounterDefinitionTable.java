/*
 * Keeps the counter definition records of a profile in a RecordList and serves them by index
 * through CounterDefinitionTableApi, or by guid through a linear search. Records come in through
 * fillRecord, which builds the given builder and stores the result at an index. The accessors
 * getRecord, getDefinition, getCounterDefinition, getRecordObject and buildRecord all read the
 * stored record back through requireRecord. getMetricName derives a label from the record count.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.ae.counter.CounterDefinitionTableApi;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterDefinitionTableProto;

public final class CounterDefinitionTable extends RecordList<CounterDefinitionRecordProto, CounterDefinitionTableProto, CounterDefinitionRecordProto.Builder> implements CounterDefinitionTableApi {
  public CounterDefinitionTable() {
    super(CounterDefinitionTableProto.getDefaultInstance());
  }

  public CounterDefinitionTable(@NotNull CounterDefinitionTable other) {
    super(other);
  }

  @Override
  public int getCount() {
    return size();
  }

  /** The telemetry subtitle: the number of metrics, null when there are none. */
  public @Nullable2 String getMetricName() {
    return getCount() == 0 ? null : Strings.pluralize(getCount(), "metric");
  }

  @Override
  public @NotNull CounterDefinitionRecordProto getRecord(int index) {
    return requireRecord(index);
  }

  public void fillRecord(int index, @NotNull CounterDefinitionRecordProto.Builder builder) {
    // The builder is built at once, so the table holds a finished message and later changes to the
    // builder do not reach the stored record.
    setRecord(index, builder.build());
  }

  public @NotNull CounterDefinitionRecordProto buildRecord(int index, @NotNull CounterDefinitionRecordProto.Builder builder) {
    return getRecord(index);
  }

  @Override
  public @NotNull Object getRecordObject(int index) {
    return getRecord(index);
  }



  @NotNull
  public CounterDefinitionRecordProto getDefinition(int index) { return getRecord(index); }

  /**
   * Index of the counter definition with the given guid (e.g. "alvero.memory.heap.total"), or -1.
   */
  public int indexOf(@NotNull String guid) {
    // The scan visits every slot in order and returns the first match, so with duplicate guids the
    // lowest index wins. Each lookup costs time linear in the number of definitions.
    for (int i = 0, n = getCount(); i < n; i++) {
      // The record is read through the superclass and checked for null, so a slot that holds no
      // record is skipped rather than cast.
      Object record = super.getRecord(i);
      if (record != null && guid.equals(((CounterDefinitionRecordProto) record).getGuid())) {
        return i;
      }
    }
    return -1;
  }

  public @NotNull CounterDefinitionRecordProto getCounterDefinition(int index) { return getRecord(index); }
}
