package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.graph.EventRecord;
import com.alvero.protocol.generated.EventStorageRecordProto;
import com.alvero.protocol.generated.EventStorageTableProto;

/**
 * The raw event rows of all event tables, keyed by event id; each row holds its table id and its
 * column values, converted to and from EventStorageRecordProto.
 */
public final class EventStorage extends RecordList<EventRecord, EventStorageTableProto, EventStorageRecordProto.Builder> {
  public EventStorage() {
    // Starts with the default table meta and no rows.
    super(EventStorageTableProto.getDefaultInstance());
  }

  public EventStorage(@NotNull EventStorage other) {
    super(other);
  }

  @Override
  void fillRecord(int rowIndex, @NotNull EventStorageRecordProto.Builder builder) {
    // The values are copied out, so the stored row does not change when the builder is reused.
    int[] values = new int[builder.getValueCount()];
    for (int i = 0; i < values.length; i++) {
      values[i] = builder.getValue(i);
    }
    // rowIndex is the record key that readRecords passes in.
    setRecord(rowIndex, new EventRecord(builder.getEventTable(), builder.getEventId(), values));
  }

  @Override
  @Nullable
  public EventStorageRecordProto buildRecord(int rowIndex, @NotNull EventStorageRecordProto.Builder builder) {
    EventRecord rec = getRecord(rowIndex);
    // An empty slot, whether cleared or never filled, builds no record.
    if (rec == null) {
      return null;
    }
    // The builder is not cleared here and addValue appends. A builder that already holds values
    // would keep them ahead of this row's values.
    builder.setEventTable(rec.eventTable).setEventId(rec.eventId);
    for (int i = 0, n = rec.getValueCount(); i < n; i++) {
      builder.addValue(rec.getValue(i));
    }
    return builder.build();
  }
}
