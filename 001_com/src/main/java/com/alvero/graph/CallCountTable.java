/*
 * Keeps one long call count per index in a long-valued table and converts between that storage and
 * CallCountRecordProto messages. fillRecord and toMessage cast the generic builder and delegate to
 * putRecord and buildRecord. Those two store and read the count directly, with no packing.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.CallCountRecordProto;
import com.alvero.protocol.generated.CallCountTableProto;

import org.jetbrains.annotations.NotNull;

public final class CallCountTable extends AbstractLongTable {
    public CallCountTable() {
        // Default capacity 1048576 (2^20), passed to the base table through the sized constructor.
        this(1048576);
    }

    public CallCountTable (int espCapacity) {
        super(CallCountTableProto.getDefaultInstance(), espCapacity);
    }

    public CallCountTable (@NotNull CallCountTable copy) {
        super(copy);
    }

    void putRecord (final int i, @NotNull CallCountRecordProto.Builder builder) {
        addValue(i, builder.getCount());
    }

    public @NotNull CallCountRecordProto buildRecord (int i, @NotNull CallCountRecordProto.Builder builder) {
        return builder.setCount(getValue(i)).build();
    }

    @Override
    void fillRecord (final int i, @NotNull GeneratedMessage.Builder builder) {
        putRecord(i, (CallCountRecordProto.Builder) builder);
    }

    @Override
    public @NotNull Message toMessage (int i, @NotNull GeneratedMessage.Builder builder) {
        return buildRecord(i, (CallCountRecordProto.Builder) builder);
    }

    /**
     * Reads the same slot as buildRecord, using the method id as the table index.
     */
    public long getCount(int methodId) { return getValue(methodId); }
}
