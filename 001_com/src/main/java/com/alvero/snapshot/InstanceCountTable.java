/*
 * Keeps per-class instance counts and sizes as records indexed by position, and converts them to
 * and from protobuf records. Each stored record carries the class-name string index, the count and
 * the byte size. It also carries a display name, made by looking up the index in the string table
 * and remapping it through the mapping config.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.config.ClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.protocol.generated.InstanceCountRecordProto;
import com.alvero.protocol.generated.InstanceCountTableProto;

public final class InstanceCountTable extends RecordList<ThreadRef, InstanceCountTableProto, InstanceCountRecordProto.Builder> {
    @NotNull
    private final ObfuscationMapper config;
    @NotNull
    private final StringTable classNames;

    public InstanceCountTable(@NotNull StringTable classNames, @NotNull ObfuscationMapper config) {
        super(InstanceCountTableProto.getDefaultInstance());
        this.classNames = classNames;
        this.config = config;
    }

    public InstanceCountTable(@NotNull InstanceCountTable old, @NotNull StringTable classNames, @NotNull ObfuscationMapper config) {
        super(old);
        this.classNames = classNames;
        this.config = config;
        // Class names must be remapped when the mapping configuration differs
        if (!old.config.getConfig().equals(config.getConfig())) {
            // The listener rebuilds each record it receives from that record's stored index, count
            // and size through addEntry. Only the display name is recomputed, now under the new
            // config.
            addListener((recordIndex, record) -> {
                addEntry(recordIndex, record.index, record.state, record.time);
            });
        }
    }

    void fillRecord(int recordIndex, @NotNull InstanceCountRecordProto.Builder builder) {
        addEntry(recordIndex, builder.getClassName(), builder.getCount(), builder.getSize());
    }

    public void addEntry(int recordIndex, int className, int count, long bytes) {
        // The display name is derived here from the index. An index the string table does not know
        // yields getStringOrUnknown's fallback text, which is then remapped like any other name.
        this.setRecord(recordIndex, new ThreadRef(ClassName.remap(config, classNames.getStringOrUnknown(className)), className, count, bytes));
    }

    @Nullable2
    public InstanceCountRecordProto buildRecord(int recordIndex, @NotNull InstanceCountRecordProto.Builder builder) {
        ThreadRef ref = getRecord(recordIndex);
        // Returns null for a position with no record. Otherwise it writes the stored index, count
        // and size back into the builder, reversing addEntry.
        return ref == null ? null : builder.setClassName(ref.index)
                .setCount(ref.state)
                .setSize(ref.time)
                .build();
    }

    public void setNode(int recordIndex, int className, int count, long bytes) { addEntry(recordIndex, className, count, bytes); }
}
