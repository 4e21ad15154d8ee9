/*
 * Stores GenerationRecordProto messages directly as table records keyed by int. putRecord builds
 * and stores the message, and fillRecord hands back the stored message.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.GenerationTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GenerationTable extends RecordTable {
    public GenerationTable() {
        super(GenerationTableProto.getDefaultInstance());
    }

    public GenerationTable(@NotNull final GenerationTable src) {
        super(src);
    }

    void putRecord(final int key, @NotNull final GenerationRecordProto.Builder builder) {
        this.setRecord(key, builder.build());
    }

    /**
     * Ignores the builder and returns the stored message itself, or null for a missing record,
     * whereas FrameTable fills the builder.
     */
    public @Nullable GenerationRecordProto fillRecord(final int record, @NotNull final GenerationRecordProto.Builder builder) {
        return (GenerationRecordProto) this.findRecord(record);
    }

    /**
     * RecordTable hook; the cast requires a GenerationRecordProto.Builder.
     */
    @Override
    void fillRecord(final int key, @NotNull final GeneratedMessage.Builder builder) {
        this.putRecord(key, (GenerationRecordProto.Builder) builder);
    }

    @Override
    public @Nullable Message toMessage(final int record, @NotNull final GeneratedMessage.Builder builder) {
        return this.fillRecord(record, (GenerationRecordProto.Builder) builder);
    }
}
