/*
 * Stores allocation-point records in a long-valued table, with one packed long per index, and
 * converts between that storage and AllocPointRecordProto messages. fillRecord casts the generic
 * builder and packs the code point and class name into a single long. toMessage unpacks that long
 * back into the builder. Both casts require an AllocPointRecordProto.Builder.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.AllocPointRecordProto;
import com.alvero.protocol.generated.AllocPointTableProto;

import org.jetbrains.annotations.NotNull;

public final class AllocPointTable extends AbstractLongTable {
    public AllocPointTable() {
        super(AllocPointTableProto.getDefaultInstance(), ONE_MB);
    }

    public AllocPointTable (@NotNull AllocPointTable copy) {
        super(copy);
    }

    void putRecord (final int index, @NotNull AllocPointRecordProto.Builder builder) {
        addValue(index, LongPacker.pack(builder.getCodePoint(), builder.getClassName()));
    }

    public @NotNull AllocPointRecordProto buildRecord (int index, @NotNull AllocPointRecordProto.Builder builder) {
        // The code point comes from the low 32 bits and the class name from the high 32 bits, the
        // same argument order putRecord passes to pack.
        long packed = getValue(index);
        return builder
                .setCodePoint(LongPacker.lowInt(packed))
                .setClassName(LongPacker.highInt(packed))
                .build();
    }

    @Override
    void fillRecord (final int i, @NotNull GeneratedMessage.Builder builder) {
        putRecord(i, (AllocPointRecordProto.Builder) builder);
    }

    @Override
    public @NotNull Message toMessage (int i, @NotNull GeneratedMessage.Builder builder) {
        return buildRecord(i, (AllocPointRecordProto.Builder) builder);
    }
}
