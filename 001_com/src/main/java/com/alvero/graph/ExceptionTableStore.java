/*
 * Stores exception records by integer id and converts them to and from ExceptionRecordProto
 * messages. putRecord copies the builder's thread, frame, exception class name and count into a
 * new ExceptionRecord, so a builder whose thread is not positive reaches Checks.fail. getRecord
 * writes the same four fields back into the caller's builder and builds it, and fillRecord and
 * toMessage delegate to these two.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.ExceptionRecordProto;
import com.alvero.protocol.generated.ExceptionTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExceptionTableStore extends RecordTable<ExceptionRecord, ExceptionTableProto, ExceptionRecordProto.Builder> {
    public ExceptionTableStore() {
        super(ExceptionTableProto.getDefaultInstance());
    }

    public ExceptionTableStore(@NotNull final ExceptionTableStore other) {
        super(other);
    }

    public void putRecord(final int id, @NotNull final ExceptionRecordProto.Builder builder) {
        this.setRecord(id, new ExceptionRecord(builder.getThread(), builder.getFrame(), builder.getExceptionClassName(), builder.getCount()));
    }

    /**
     * Gives null when id has no record. Otherwise the passed builder is overwritten and built, so
     * a builder reused across calls holds the last record's fields.
     */
    @Nullable
    public ExceptionRecordProto getRecord(final int id, @NotNull final ExceptionRecordProto.Builder builder) {
        final ExceptionRecord record = this.findRecord(id);
        if (record == null) {
            return null;
        }
        return builder.setThread(record.threadId).setFrame(record.frameId).setExceptionClassName(record.exceptionClassName).setCount(record.count).build();
    }

    @Override
    public void fillRecord(final int id, @NotNull final ExceptionRecordProto.Builder builder) {
        this.putRecord(id, builder);
    }

    @Nullable
    @Override
    public Message toMessage(final int id, @NotNull final ExceptionRecordProto.Builder builder) {
        return this.getRecord(id, builder);
    }
}
