/*
 * Stores GenerationRecordProto messages directly as records: loading builds the builder into a
 * message, and exporting returns the stored message without touching the builder passed in. Unlike
 * FrameTable, nothing is seeded at index 0.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.GenerationTableProto;

public final class GenerationTable extends RecordList<GenerationRecordProto, GenerationTableProto, GenerationRecordProto.Builder> {

    public GenerationTable() {
        super(GenerationTableProto.getDefaultInstance());
    }

    public GenerationTable(@NotNull GenerationTable source) {
        super(source);
    }

    void fillRecord(int nextId, @NotNull GenerationRecordProto.Builder record) {
        this.setRecord(nextId, record.build());
    }

    @Nullable
    public GenerationRecordProto buildRecord(int recordId, @NotNull GenerationRecordProto.Builder builder) {
        // The builder goes unused; a missing id gives null.
        return this.getRecord(recordId);
    }



    @Override
    @NotNull
    public GenerationRecordProto requireRecord(int key) { return super.requireRecord(key); }

    /**
     * Returns null for a missing key, where requireRecord fails instead.
     */
    @Nullable
    public GenerationRecordProto get(int key) { return getRecord(key); }
}
