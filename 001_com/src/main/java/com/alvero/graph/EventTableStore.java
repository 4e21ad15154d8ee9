/*
 * Keeps event table description messages by integer id on top of RecordTable, starting from the
 * default EventTablesTableProto instance. putRecord stores a built message, and forEachRecord
 * casts each stored entry for a typed visitor. fillRecord and toMessage cast RecordTable's generic
 * builder to this proto's builder type, so a builder of any other type fails with
 * ClassCastException.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.ak.allocation.ObjectRingBuffer;
import com.alvero.protocol.generated.EventTablesRecordProto;
import com.alvero.protocol.generated.EventTablesTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventTableStore extends RecordTable {
    public EventTableStore() {
        super(EventTablesTableProto.getDefaultInstance());
    }

    public EventTableStore(@NotNull EventTableStore other) {
        super(other);
    }

    void putRecord(final int id, @NotNull final EventTablesRecordProto.Builder builder) {
        this.setRecord(id, builder.build());
    }

    public void forEachRecord(@NotNull final ObjectRingBuffer.IndexVisitor<EventTablesRecordProto> visitor) {
        this.forEachEntry((id, record) -> visitor.accept(id, (EventTablesRecordProto) record));
    }

    /**
     * Returns the message stored for id, as it was stored.
     */
    @Nullable
    public EventTablesRecordProto getRecord(final int id, @NotNull final EventTablesRecordProto.Builder builder) {
        return (EventTablesRecordProto)this.findRecord(id);
    }

    @Override
    void fillRecord(final int id, @NotNull final GeneratedMessage.Builder builder) {
        this.putRecord(id, (EventTablesRecordProto.Builder)builder);
    }

    @Nullable
    @Override
    public Message toMessage(final int id, @NotNull final GeneratedMessage.Builder builder) {
        return this.getRecord(id, (EventTablesRecordProto.Builder)builder);
    }
}
