/*
 * Record list of event-table description protos: fillRecord builds the proto and stores it at the
 * row, and the copy constructor starts from an existing table.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.EventTablesRecordProto;
import com.alvero.protocol.generated.EventTablesTableProto;

public final class EventTablesTable extends RecordList<EventTablesRecordProto, EventTablesTableProto, EventTablesRecordProto.Builder> {

    public EventTablesTable() {
        super(EventTablesTableProto.getDefaultInstance());
    }

    public EventTablesTable(@NotNull EventTablesTable original) {
        super(original);
    }

    void fillRecord(int rowIndex, @NotNull EventTablesRecordProto.Builder builder) {
        setRecord(rowIndex, builder.build());
    }

    /**
     * Returns the stored record as it is; the builder argument is not used.
     */
    @Nullable
    public EventTablesRecordProto buildRecord(int rowIndex, @NotNull EventTablesRecordProto.Builder builder) {
        return getRecord(rowIndex);
    }



}
