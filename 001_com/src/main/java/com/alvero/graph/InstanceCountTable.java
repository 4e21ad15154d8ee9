/*
 * Protobuf-backed record table whose records are InstanceCountEntry objects. Records are addressed
 * by index in both directions. fillRecord copies a builder's fields into a new entry. toMessage
 * builds a message from the stored entry.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.InstanceCountRecordProto;
import com.alvero.protocol.generated.InstanceCountTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InstanceCountTable extends RecordTable {
    public InstanceCountTable() {
        // The default instance serves as the message prototype for this table.
        super(InstanceCountTableProto.getDefaultInstance());
    }

    public InstanceCountTable(@NotNull InstanceCountTable instanceCountTable) {
        super(instanceCountTable);
    }

    void readRecord(int index, @NotNull InstanceCountRecordProto.Builder builder) {
        // The builder's getClassName value is stored as the entry's classId.
        setRecord(index, new InstanceCountEntry(builder.getClassName(), builder.getCount(), builder.getSize()));
    }

    @Nullable
    public InstanceCountRecordProto buildRecord(int index, @NotNull InstanceCountRecordProto.Builder builder) {
        InstanceCountEntry entry = (InstanceCountEntry) findRecord(index);
        // No record at this index gives null instead of a message.
        if (entry == null) return null;

        return builder.setClassName(entry.classId).setCount(entry.count).setSize(entry.size).build();
    }

    @Override
    void fillRecord(int index, @NotNull GeneratedMessage.Builder builder) {
        readRecord(index, (InstanceCountRecordProto.Builder) builder);
    }

    @Override
    @Nullable
    public Message toMessage(int index, @NotNull GeneratedMessage.Builder builder) {
        return buildRecord(index, (InstanceCountRecordProto.Builder) builder);
    }
}
