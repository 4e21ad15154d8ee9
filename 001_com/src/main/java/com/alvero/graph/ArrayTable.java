/*
 * Keeps event records in a RecordTable keyed by int id and converts between them and
 * EventStorageRecordProto messages. storeRecord copies an incoming builder into an immutable
 * EventRecord, and loadRecord writes a stored record back into a caller's builder. fillRecord and
 * toMessage are the generic RecordTable hooks: they cast the builder to the proto type and
 * delegate to those two.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.ak.allocation.ObjectRingBuffer;
import com.alvero.protocol.generated.EventStorageRecordProto;
import com.alvero.protocol.generated.EventStorageTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArrayTable extends RecordTable {
  public ArrayTable() {
    super(EventStorageTableProto.getDefaultInstance());
  }

  public ArrayTable(@NotNull ArrayTable messages) {
    if (messages == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    super(messages);
  }

  void storeRecord(int id, @NotNull EventStorageRecordProto.Builder builder) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // The values are copied into a fresh array, so the stored record no longer depends on the
    // builder after this call.
    int valueCount = builder.getValueCount();
    int[] values = new int[valueCount];
    for (int i = 0; i < values.length; i++) {
      values[i] = builder.getValue(i);
    }
    setRecord(id, new EventRecord(builder.getEventTable(), builder.getEventId(), values));
  }

  public void forEachRecord(@NotNull ObjectRingBuffer.IndexVisitor<EventRecord> visitor) {
    // The cast holds for records stored by this class, because storeRecord and addRecord only
    // store EventRecord instances.
    forEachEntry((id, record) -> visitor.accept(id, (EventRecord) record));
  }

  @Nullable
  public EventStorageRecordProto loadRecord(int id, @NotNull EventStorageRecordProto.Builder builder) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    EventRecord eventRecord = (EventRecord) findRecord(id);
    if (eventRecord == null) {
      return null;
    }
    builder.setEventTable(eventRecord.eventTable).setEventId(eventRecord.eventId);
    // Values are appended with addValue, so the builder should arrive empty; any values already in
    // it stay ahead of the copied ones.
    for (int i = 0, e = eventRecord.getValueCount(); i < e; i++) {
      builder.addValue(eventRecord.getValue(i));
    }
    return builder.build();
  }

  /**
   * Unlike storeRecord, this keys the record by its own eventId.
   */
  public void addRecord(int eventTableId, int eventId, int... values) {
    setRecord(eventId, new EventRecord(eventTableId, eventId, values));
  }

  @Override
  void fillRecord(int id, @NotNull GeneratedMessage.Builder builder) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    storeRecord(id, (EventStorageRecordProto.Builder) builder);
  }

  @Override
  @Nullable
  public Message toMessage(int id, @NotNull GeneratedMessage.Builder builder) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return loadRecord(id, (EventStorageRecordProto.Builder) builder);
  }
}
