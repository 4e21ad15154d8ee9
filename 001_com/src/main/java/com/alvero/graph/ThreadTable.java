/*
 * Holds ThreadRecord objects keyed by thread id and converts them to and from ThreadRecordProto.
 * Names are stored as ids in a string table. fillRecord resolves and normalises the name and group
 * ids, then builds a ThreadRecord whose id is the record index. buildRecord goes the other way and
 * interns the names back into ids. get, getById and findThread are the same lookup under different
 * names.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.ThreadRecordProto;
import com.alvero.protocol.generated.ThreadTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadTable extends RecordTable {
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;

    @NotNull
    private final StringTable names;

    public ThreadTable(@NotNull StringTable names) {
        super(ThreadTableProto.getDefaultInstance());
        this.names = names;
    }

    public ThreadTable(@NotNull ThreadTable threadTable, @NotNull StringTable names) {
        super(threadTable);
        this.names = names;
    }

    /**
     * The record index becomes the thread id, so an index of 0 or below reaches Checks.fail in the
     * ThreadRecord constructor.
     */
    void fillRecord(int i, @NotNull ThreadRecordProto.Builder threadB) {
        String name = (String) names.findRecord(threadB.getThreadName());
        name = com.alvero.util2.StringUtils.normalize(name);
        String group = (String) names.findRecord(threadB.getGroupName());
        group = com.alvero.util2.StringUtils.normalize(group);
        ThreadRecord threadRecord = new ThreadRecord(
            i, name, group, threadB.getHasTfi(), threadB.getNativeId(), threadB.getDaemon(), threadB.getStartUptimeNs(),
            threadB.getEndUptimeNs()
        );
        setRecord(i, threadRecord);
    }

    @Nullable
    public ThreadRecordProto buildRecord(int i, @NotNull ThreadRecordProto.Builder b) {
        // An index without a record returns null and leaves the builder untouched.
        ThreadRecord threadRecord = (ThreadRecord) findRecord(i);
        if (threadRecord == null)
            return null;

        int nameSid = names.intern(threadRecord.getName(), false);
        int groupSid = names.intern(threadRecord.getGroupName(), false);
        b.setThreadName(nameSid)
            .setGroupName(groupSid)
            .setHasTfi(threadRecord.hasTfiFlag())
            .setNativeId(threadRecord.nativeId)
            .setDaemon(threadRecord.daemon)
            .setStartUptimeNs(threadRecord.startUptimeNs)
            .setEndUptimeNs(threadRecord.endUptimeNs);
        return b.build();
    }

    @Override
    void fillRecord(int i, @NotNull GeneratedMessage.Builder b) {
        fillRecord(i, (ThreadRecordProto.Builder) b);
    }

    @Override
    @Nullable
    public Message toMessage(int i, @NotNull GeneratedMessage.Builder b) {
        return buildRecord(i, (ThreadRecordProto.Builder) b);
    }

    // Names under which callers look a thread record up by its id.
    @Nullable
    public ThreadRecord get(int threadId) { return (ThreadRecord) getRecord(threadId); }

    @Nullable
    public ThreadRecord getById(int threadId) { return (ThreadRecord) getRecord(threadId); }

    public int capacity() { return size(); }

    public ThreadRecord findThread(int threadId) { return (ThreadRecord) getRecord(threadId); }

    public void forEachThread(@NotNull com.alvero.ak.allocation.ObjectRingBuffer.IndexVisitor<ThreadRecord> visitor) {
        // Hands the visitor to addListener, casting each record to ThreadRecord on the way.
        addListener((index, thread) -> visitor.accept(index, (ThreadRecord) thread));
    }
}
