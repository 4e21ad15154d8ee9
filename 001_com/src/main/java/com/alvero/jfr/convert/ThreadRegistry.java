/*
 * Assigns table indices to JFR threads by Java thread ID, appending a ThreadRecord to the
 * context's thread table on first sight and returning the cached index afterwards.
 */
package com.alvero.jfr.convert;

import app.hash.HandleResolver;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ThreadTable;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.IMCThreadGroup;

final class ThreadRegistry {
  @NotNull
  final HandleResolver threadIds = new HandleResolver();
  @NotNull
  private final ThreadTable threadTable;

  public ThreadRegistry(@NotNull ProfilingContext context) {
    this.threadTable = context.getThreadTable();
  }

  /**
   * Returns 0 for a null thread or a thread without an ID.
   */
  public int getThreadIndex(@Nullable IMCThread jfrThread) {
    if (jfrThread == null) return 0;
    Long id = jfrThread.getThreadId();
    if (id == null) return 0;
    long threadId = id;
    int ret = threadIds.get(threadId);
    if (ret > 0) return ret;
    // The new index is the current table size but at least 1, so 0 stays reserved for "no thread".
    ret = Math.max(threadTable.size(), 1);
    IMCThreadGroup group;
    try {
      // a thread group that cannot be resolved is treated as absent
      group = jfrThread.getThreadGroup();
    } catch (Exception ignored) {
      group = null;
    }
    String groupName = group != null ? group.getName() : null;
    // Caching before adding the record means later lookups reuse this index.
    threadIds.put(threadId, ret);
    threadTable.addRecord(ret, new ThreadRecord(
            ret,
            describeThread(jfrThread),
            StringUtils.nullToEmpty(groupName),
            true,
            threadId, false, 0, 0));
    return ret;
  }

  /**
   * A missing name becomes "<Thread #" plus the ID, e.g. "<Thread #42>".
   */
  private static @NotNull String describeThread(@NotNull IMCThread jfrThread) {
    String name = jfrThread.getThreadName();
    if (name != null) return name;
    return "<Thread #" + jfrThread.getThreadId() + ">";
  }

  /**
   * Same lookup as getThreadIndex, including registering unseen threads.
   */
  public int indexOf(@Nullable IMCThread jfrThread) {
    return getThreadIndex(jfrThread);
  }
}
