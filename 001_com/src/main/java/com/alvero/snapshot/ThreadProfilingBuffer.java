/*
 * Collects thread profiling record builders in memory and later writes them into a profile's
 * ThreadProfilingTable. writeTo first sets the table metadata to a window from 0 to the record
 * count, with a capacity equal to that count. It then stores each record at its list position. The
 * metadata must come first, because storing checks each index against the end index.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadProfilingTableProto;

import java.util.ArrayList;

public final class ThreadProfilingBuffer {
    @NotNull
    private final ArrayList<ThreadProfilingRecordProto.Builder> records = new ArrayList<>();

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public void writeTo(@NotNull ProfileData profile) {
        ThreadProfilingTable threadTable = profile.getThreadProfilingTable();
        ThreadProfilingTableProto.Builder b = ThreadProfilingTableProto.newBuilder();
        b.setStartIndex(0).setEndIndex(records.size()).setCapacity(records.size());
        threadTable.setProto(b.build());
        for (int idx = 0; idx < records.size(); idx++) {
            threadTable.putRecord(idx, records.get(idx));
        }
    }

    @NotNull
    public ThreadProfilingRecordProto.Builder addRecord() {
        ThreadProfilingRecordProto.Builder b = ThreadProfilingRecordProto.newBuilder();
        records.add(b);
        return b;
    }
}
