/*
 * Holds one tree row: the records grouped under a key at a given depth, with wait and block totals
 * fixed when the node is built. uniqueKey turns the key and depth into a string, with a prefix
 * chosen by key type.
 */
package com.alvero.monitor.backtrace;

import com.alvero.graph.CallFrame;
import com.alvero.alloc.ClassName;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TreeNode {
  public static final TreeNode[] EMPTY_ARRAY = new TreeNode[0];
  @NotNull
  public final ArrayList<MonitorContention> records;
  public final int depth;
  @NotNull
  public final Object key;
  final long waitTime;
  final long blockTime;

  public TreeNode(@NotNull ArrayList<MonitorContention> records, int depth, @NotNull Object key, @Nullable long[] times) {
    if (records == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (key == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    this.records = records;
    this.depth = depth;
    this.key = key;
    // Explicit times, which only the root gets, must hold exactly two values: wait, then block.
    // Without them the totals are summed over the records; waits of 300 and 200 with counts 2 and
    // 5 give waitTime 500 and blockTime 7. The records list is kept by reference, not copied.
    if (times != null) {
      if (times.length != 2) {
        Checks.fail();
      }
      waitTime = times[0];
      blockTime = times[1];
    } else {
      long waitSum = 0L;
      long blockSum = 0L;
      for (MonitorContention record : this.records) {
        waitSum += record.waitTime;
        blockSum += record.blockTime;
      }
      waitTime = waitSum;
      blockTime = blockSum;
    }
  }

  /**
   * Joins a type prefix, the key's identity and the depth. So the same key at two depths, or one
   * thread in two roles, gives different strings. Any other key type throws
   * UnsupportedOsException.
   */
  public String uniqueKey() {
    if (key instanceof MonitorContention.Participant) {
      MonitorContention.Participant participant = (MonitorContention.Participant)key;
      return "t:" + participant.thread.threadId + ";" + participant.role.ordinal() + ";" + depth;
    } else if (key instanceof CallFrame) {
      return "c:" + ((CallFrame)key).getIndex() + ";" + depth;
    } else if (key instanceof ClassName) {
      return "n:" + ((ClassName)key).getName().getInternalName() + ";" + depth;
    } else {
      throw new UnsupportedOsException(key);
    }
  }
}
