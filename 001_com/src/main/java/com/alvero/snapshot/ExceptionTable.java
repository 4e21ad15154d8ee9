/*
 * Record list of exception counts. putRecord looks the class name id up in the string table,
 * remaps the name through the name resolver, and stores it with the raw id, thread, frame and
 * count; fillRecord and setCountedEvent both feed it. buildRecord writes the raw id back rather
 * than the resolved name, so a stored row turns back into the same proto fields.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.protocol.generated.ExceptionRecordProto;
import com.alvero.protocol.generated.ExceptionTableProto;

public final class ExceptionTable extends RecordList<ExceptionRow, ExceptionTableProto, ExceptionRecordProto.Builder> {

    @NotNull
    private final ObfuscationMapper nameResolver;

    @NotNull
    private final StringTable stringTable;

    public ExceptionTable(@NotNull StringTable stringTable, @NotNull ObfuscationMapper nameResolver) {
        super(ExceptionTableProto.getDefaultInstance());
        this.stringTable = stringTable;
        this.nameResolver = nameResolver;
    }

    public ExceptionTable(@NotNull ExceptionTable original, @NotNull StringTable stringTable, @NotNull ObfuscationMapper nameResolver) {
        super(original);
        this.stringTable = stringTable;
        this.nameResolver = nameResolver;
        // When the copy's resolver has a different config from the original's, a listener re-puts
        // each record it is given, so the class name is resolved again with the new resolver; with
        // equal configs the copied rows keep their names.
        if (!original.nameResolver.getConfig().equals(this.nameResolver.getConfig())) {
            addListener((com.alvero.ae.statistics.SparseArray.IndexedConsumer<ExceptionRow>) (i, rec) -> putRecord(i, rec.classNameId, rec.threadId, rec.frameId, rec.count));
        }
    }

    public void fillRecord(int rowIndex, @NotNull ExceptionRecordProto.Builder builder) {
        putRecord(rowIndex, builder.getExceptionClassName(),
                builder.getThread(), builder.getFrame(), builder.getCount());
    }

    public void putRecord(int rowIndex, int nameId, int tid, int methodId, long count) {
        ClassName name = ClassName.remap(nameResolver, stringTable.getStringOrUnknown(nameId));
        setRecord(rowIndex, new ExceptionRow(name, nameId, tid, methodId, count));
    }

    @Nullable
    public ExceptionRecordProto buildRecord(int rowIndex, @NotNull ExceptionRecordProto.Builder builder) {
        // An empty row gives no proto.
        ExceptionRow rec = getRecord(rowIndex);
        if (rec == null) {
            return null;
        }
        return builder
                .setThread(rec.threadId)
                .setFrame(rec.frameId)
                .setExceptionClassName(rec.classNameId)
                .setCount(rec.count)
                .build();
    }



    /**
     * A counted exception event of the pre-9.4 format: its class name id, the thread's record index
     * (mapped from the agent's slot id), its frame and its count.
     */
    public void setCountedEvent(int rowIndex, int nameId, int tid, int frame, long count) {
        putRecord(rowIndex, nameId, tid, frame, count);
    }
}
