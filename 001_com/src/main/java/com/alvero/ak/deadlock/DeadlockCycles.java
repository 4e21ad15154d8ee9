package com.alvero.ak.deadlock;

import com.alvero.control.ThreadInfo;
import app.hash.IntObjectMap;
import app.hash.LongList;
import app.hash.ValueArray;
import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

/**
 * Groups threads into lock-wait cycles. Each cycle is listed in path order, starting from the
 * thread whose owner closed the loop.
 */
final class DeadlockCycles {
  // Follows lock owners from an arbitrary waiting thread until some owner is already on the path.
  private static long[] findCycle(HashSet<ThreadInfo> infos, IntObjectMap<ThreadInfo> byId) {
    // Null tells findCycles there is nothing more to find.
    if (infos.isEmpty()) return null;

    ValueArray path = new ValueArray(infos.size());

    ThreadInfo a = infos.iterator().next();
    // Every thread taken onto a path leaves the set, so each call consumes at least one thread.
    infos.remove(a);
    path.add(a.id);

    while (!infos.isEmpty()) {
      long lockOwnerId = a.lockOwnerId;
      ThreadInfo b = byId.get(lockOwnerId);
      // The owner is not a remaining candidate (not waiting, or already taken by an earlier
      // path), so this path cannot close. An empty result lets findCycles go on with the rest.
      if (b == null || !infos.remove(b)) return new long[0];

      path.add(lockOwnerId);
      // The cycle is the path suffix starting at b's owner. Example: A waits on B, B on C, C on B.
      // The path is [A,B,C], offset is 1, and the cycle is [B,C].
      int offset = path.indexOf(b.lockOwnerId);
      if (offset != -1) {
        long[] cycle = new long[path.size() - offset];
        for (int i = offset; i < path.size(); i++) {
          cycle[i - offset] = path.get(i);
        }
        return cycle;
      }

      a = b;
    }

    return null;
  }

  static @NotNull ArrayList<ThreadInfo[]> findCycles(ThreadInfo... candidates) {
    LinkedHashSet<ThreadInfo> infos = new LinkedHashSet<>(candidates.length);
    IntObjectMap<ThreadInfo> byId = new IntObjectMap<>(candidates.length);
    for (ThreadInfo info : candidates) {
      byId.put(info.id, info);
      // Only threads waiting on a lock (lockOwnerId != -1) can start a path. All candidates are
      // still resolvable as owners.
      if (info.lockOwnerId != -1) infos.add(info);
    }

    ArrayList<ThreadInfo[]> cycles = new ArrayList<>();
    long[] cycle;
    // Terminates because every call removes at least one thread from infos, or returns null.
    while ((cycle = findCycle(infos, byId)) != null) {
      if (cycle.length == 0) continue;
      ThreadInfo[] list = new ThreadInfo[cycle.length];
      for (int i = cycle.length - 1; i >= 0; i--) {
        list[i] = byId.get(cycle[i]);
        // Every id on a path was resolved through byId, so a miss here breaks that rule.
        if (list[i] == null) Checks.fail();
      }
      cycles.add(list);
    }

    LongList inCycle = new LongList();
    for (ThreadInfo[] ts : cycles) {
      for (ThreadInfo info : ts) inCycle.add(info.id);
    }

    // Deadlocked threads that are not part of any cycle are reported on their own
    for (ThreadInfo info : candidates) {
      if (info.deadlocked && !inCycle.contains(info.id)) {
        cycles.add(new ThreadInfo[] {info});
      }
    }

    return cycles;
  }
}
