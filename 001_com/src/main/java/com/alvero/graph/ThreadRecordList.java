/*
 * Collects thread profiling record builders in order and writes them into a snapshot's thread
 * profiling table. fillTable sets the meta to the window [0, n) with capacity n. It then stores
 * each builder at its list index through setRecord, which adds no filter marks. writeTo and
 * fillFrom are both plain calls to fillTable.
 */
package com.alvero.graph;

import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadProfilingTableProto;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class ThreadRecordList {
    @NotNull
    private final ArrayList <ThreadProfilingRecordProto.Builder> records = new ArrayList <>();

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public void writeTo(@NotNull SnapshotData snapshot) { fillTable(snapshot); }

    public void fillTable(@NotNull SnapshotData snapshot) {
        ThreadProfilingTable table = snapshot.getThreadProfilingTable();
        final ThreadProfilingTableProto.Builder tableProtoBuilder = ThreadProfilingTableProto.newBuilder();
        // With n records, slot i holds record i. setMeta rejects this if the table already has a
        // different positive capacity or a larger start or end.
        tableProtoBuilder.setStartIndex(0)
            .setEndIndex(records.size())
            .setCapacity(records.size());
        table.setMeta(tableProtoBuilder.build());
        for (int i = 0; i < records.size(); i++) {
            table.setRecord(i, records.get(i));
        }
    }

    @NotNull
    public ThreadProfilingRecordProto.Builder addRecord() {
        // The builder is returned while still live. Edits made before fillTable runs end up in the
        // stored record, because building happens only at store time.
        final ThreadProfilingRecordProto.Builder e = ThreadProfilingRecordProto.newBuilder();
        records.add(e);
        return e;
    }

    public void fillFrom(@NotNull SnapshotData snapshot) { fillTable(snapshot); }
}
