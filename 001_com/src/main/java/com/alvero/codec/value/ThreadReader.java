/*
 * Describes a thread object by its name, daemon flag, tid and status, plus native id details when
 * the heap has thread info for it. The constructor looks up each field index once; an absent field
 * gives -1, which the accessors turn into false, null or 0, so the output leaves that part out.
 * writeValue emits the parts in a fixed order, and toThreadState maps the raw status bits to a
 * Thread.State.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ui.ElementInfo;
import com.alvero.ui.TextOutput;

public final class ThreadReader extends NamedValueReader {
  @NotNull
  private final StringValue nameReader;

  final int daemonIndex;
  final int statusIndex;
  final int tidIndex;

  public ThreadReader(@NotNull ClassMetadata classInfo) {
    super(classInfo);

    nameReader = new StringValue(classInfo, "name");

    // The daemon flag may be stored under either of two field names.
    daemonIndex = classInfo.indexOfAnyPrimitiveField("daemon", "isDaemon");
    statusIndex = classInfo.indexOfPrimitiveField("threadStatus");
    tidIndex = classInfo.indexOfPrimitiveField("tid");
  }

  @Override
  @Nullable2
  protected String readNameField(@NotNull Heap heap, int objectAddr) {
    return nameReader.readString(heap, objectAddr);
  }

  boolean isDaemon(@NotNull Heap heap, int objectAddr) {
    if (daemonIndex == -1) return false;

    return heap.getFieldValue(objectAddr, daemonIndex) != 0;
  }

  /** See java.lang.Thread#State */
  @Nullable2
  Long getStatus(@NotNull Heap heap, int objectAddr) {
    if (statusIndex == -1) return null;

    return heap.getFieldValue(objectAddr, statusIndex);
  }

  public long getTid(@NotNull Heap heap, int objectAddr) {
    if (tidIndex == -1) return 0;

    return heap.getFieldValue(objectAddr, tidIndex);
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectAddr) {
    String name = resolveName(heap, objectAddr);
    if (name != null) {
      output.append(" \"");
      output.append(name);
      output.append("\"");
    }

    if (isDaemon(heap, objectAddr)) {
      output.append(" daemon");
    }

    long tid = getTid(heap, objectAddr);
    // A tid of 0, which includes the absent-field case, prints nothing.
    if (tid != 0) {
      output.append(" tid=");
      output.append(Long.toString(tid));
    }

    Long status = getStatus(heap, objectAddr);
    if (status != null) {
      Thread.State threadState = toThreadState(status);
      output.append(" [");
      output.append(threadState.name());
      output.append("]");
    }

    ThreadInfo threadInfo = heap.getThreadInfo(objectAddr);
    if (threadInfo != null) {
      ElementInfo.describeNativeId(threadInfo, output);
    }
  }

  @NotNull
  private static Thread.State toThreadState(long status) {
    // Bits are tested in the order shown and the first set bit wins. For example, 0x401 gives
    // BLOCKED because 0x04 is clear and 0x400 is set. If none of these bits is set, a clear 0x01
    // gives NEW (status 0) and a set 0x01 falls through to RUNNABLE.
    if ((status & 0x04) != 0) {
      return Thread.State.RUNNABLE;
    } else if ((status & 0x400) != 0) {
      return Thread.State.BLOCKED;
    } else if ((status & 0x010) != 0) {
      return Thread.State.WAITING;
    } else if ((status & 0x020) != 0) {
      return Thread.State.TIMED_WAITING;
    } else if ((status & 0x02) != 0) {
      return Thread.State.TERMINATED;
    } else if ((status & 0x01) == 0) {
      return Thread.State.NEW;
    }
    return Thread.State.RUNNABLE;
  }
}
