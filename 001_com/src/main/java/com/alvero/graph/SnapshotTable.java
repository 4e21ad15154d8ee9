/*
 * Record table of snapshot protobuf records keyed by int id; fillRecord and toMessage cast the
 * generic builder and pass it to the typed putRecord and getRecord.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.SnapshotRecordProto;
import com.alvero.protocol.generated.SnapshotTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SnapshotTable extends RecordTable {

    public SnapshotTable() {
        super(SnapshotTableProto.getDefaultInstance());
    }

    public SnapshotTable(@NotNull SnapshotTable snapshot) {
        super(snapshot);
    }

    void putRecord(int id, SnapshotRecordProto.@NotNull Builder record) {
        // Stores the built message itself as the record value.
        setRecord(id, record.build());
    }

    public @Nullable SnapshotRecordProto getRecord(int id, SnapshotRecordProto.@NotNull Builder record) {
        // Returns the stored message as is, or null when findRecord has nothing for the id.
        return (SnapshotRecordProto) findRecord(id);
    }

    @Override
    void fillRecord(int id, GeneratedMessage.@NotNull Builder record) {
        putRecord(id, (SnapshotRecordProto.Builder) record);
    }

    @Override
    public @Nullable Message toMessage(int id, GeneratedMessage.@NotNull Builder record) {
        return getRecord(id, (SnapshotRecordProto.Builder) record);
    }
}
