/*
 * Maps thread ids to ThreadInfo objects and converts between them and ThreadRecordProto records,
 * whose names are indices into a string table. fillThreadRecord resolves the name indices and
 * creates a ThreadInfo whose id is the record index. buildThreadRecord does the reverse and adds
 * names to the string table as needed. The copy constructor takes its records through the
 * superclass and then resolves names through the new string table.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.protocol.generated.ThreadRecordProto;
import com.alvero.protocol.generated.ThreadTableProto;
import com.alvero.support.Strings;

public final class ThreadTable extends RecordList<ThreadInfo, ThreadTableProto, ThreadRecordProto.Builder> {
    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;

    @NotNull
    private final StringTable nameTable;

    public ThreadTable(@NotNull StringTable nameTable) {
        super(ThreadTableProto.getDefaultInstance());
        this.nameTable = nameTable;
    }

    public ThreadTable(@NotNull ThreadTable src, @NotNull StringTable newNameTable) {
        super(src);
        this.nameTable = newNameTable;
    }

    @Override
    void fillRecord(int idx, @NotNull ThreadRecordProto.Builder b) {
        fillThreadRecord(idx, b);
    }

    void fillThreadRecord(int idx, @NotNull ThreadRecordProto.Builder b) {
        // A null lookup result becomes an empty string, and ThreadInfo then turns an empty thread
        // name into a placeholder built from the id.
        String name = Strings.nullToEmpty(nameTable.get(b.getThreadName()));
        String groupName = Strings.nullToEmpty(nameTable.get(b.getGroupName()));
        // The record index becomes the thread id, so it goes through the positive-id check in the
        // ThreadInfo constructor.
        ThreadInfo info = new ThreadInfo(
                idx,
                name,
                groupName,
                b.getHasTfi(),
                b.getNativeId(),
                b.getDaemon(),
                b.getStartUptimeNs(),
                b.getEndUptimeNs());
        setRecord(idx, info);
    }

    @Override
    @Nullable2
    public Message buildRecord(int idx, @NotNull ThreadRecordProto.Builder b) {
        return buildThreadRecord(idx, b);
    }

    @Nullable2
    public ThreadRecordProto buildThreadRecord(int idx, @NotNull ThreadRecordProto.Builder b) {
        ThreadInfo info = getRecord(idx);
        // If no thread is stored at this index there is nothing to write, and null is returned.
        if (info == null) {
            return null;
        }
        // A thread that was loaded with an empty name is written back under its placeholder name,
        // because that is what ThreadInfo stored.
        int nameId = nameTable.getOrAddIndex(info.getName(), false);
        int idGroup = nameTable.getOrAddIndex(info.getGroupName(), false);
        return b.setThreadName(nameId)
                .setGroupName(idGroup)
                .setHasTfi(info.hasTfi())
                .setNativeId(info.nativeId)
                .setDaemon(info.daemon)
                .setStartUptimeNs(info.startUptimeNs)
                .setEndUptimeNs(info.endUptimeNs)
                .build();
    }

    // Names under which callers look a thread up by its id; null when there is none.
    @Nullable2
    public ThreadInfo get(int threadId) { return getRecord(threadId); }

    @Nullable2
    public ThreadInfo getThread(int threadId) { return getRecord(threadId); }

    @Nullable2
    public ThreadInfo lookup(int threadId) { return getRecord(threadId); }

    public void put(int threadId, @NotNull ThreadInfo thread) { setRecord(threadId, thread); }

    /** The highest thread id in the table, 0 when it is empty. */
    public int getMaxId() {
        int max = 0;
        for (IntCursor it = intIterator(); it.hasNext(); ) {
            max = Math.max(max, it.nextInt());
        }
        return max;
    }

    @Nullable2
    public ThreadInfo findThread(int threadId) { return getRecord(threadId); }
}
