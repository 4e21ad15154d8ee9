/*
 * Maps JFR thread ids to compact indices in the session's thread table. On first sight of an id it
 * stores a ThreadInfo record with the thread's name and group. Later calls with the same id return
 * the cached index, and index 0 stands for "no thread".
 */
package com.alvero.jfr.events;

import app.hash.LongIntMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadTable;
import com.alvero.support.Strings;

import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.IMCThreadGroup;

final class ThreadIdRegistry
{
    /**
     * A get result of 0 or less counts as "not registered". Handing out index 0 is avoided so that
     * this rule holds.
     */
    @NotNull
    final LongIntMap threadIds = new LongIntMap();
    @NotNull
    private final ThreadTable threadTable;

    public ThreadIdRegistry(@NotNull ProfilingSession session)
    {
        this.threadTable = session.getThreadTable();
    }

    /**
     * 将系统线程ID转换为快照中的索引
     */
    public int getThreadIndex(@Nullable IMCThread thread)
    {
        if (thread == null || thread.getThreadId() == null)
        {
            return 0;
        }

        // 将系统线程ID转换为快照中的索引
        long tid = thread.getThreadId();
        int existing = threadIds.get(tid);
        if (existing > 0)
            return existing;

        // 为新线程分配索引
        int newIndex = Math.max(threadTable.size(), 1);
        IMCThreadGroup group = null;
        // An exception while reading the group is swallowed, so one bad thread object cannot stop
        // registration.
        try {
            group = thread.getThreadGroup();
        }
        catch (final Exception ignored) {
            // 无法获取线程组时按无线程组处理
        }
        final String threadGroupName = group != null ? group.getName() : null;
        // The id is mapped before the record is stored. The new index is the table size floored at
        // 1, so an empty table gives index 1 and never 0.
        threadIds.put(tid, newIndex);

        final ThreadInfo out = new ThreadInfo(
                newIndex,
                threadDisplayName(thread),
                Strings.nullToEmpty(threadGroupName),
                true,
                tid,
                false,
                0L,
                0L
        );
        threadTable.setRecord(newIndex, out);
        return newIndex;
    }

    @NotNull
    private static String threadDisplayName(@NotNull IMCThread thread)
    {
        final String name = thread.getThreadName();
        if (name != null)
            return name;

        // Used when JFR gives no name, for example "<Thread #42>" for thread id 42.
        final String defaultName = "<Thread #" + thread.getThreadId() + ">";
        return defaultName;
    }

}
