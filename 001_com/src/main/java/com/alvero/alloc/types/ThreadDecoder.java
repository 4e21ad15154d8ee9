package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.graph.ThreadRecord;
import com.alvero.support.StringUtils;
import com.alvero.ui.IconTarget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a thread with its name, daemon flag, tid and state, skipping parts whose field is absent.
 * The name of the snapshot's thread record for the object wins over the object's own field.
 */
public class ThreadDecoder extends ValueDecoder {
  @NotNull private final StringValueDecoder nameReader;
  private final int daemonIndex;
  private final int statusIndex;
  private final int tidIndex;

  public ThreadDecoder(@NotNull ClassInfo classInfo) {
    super(classInfo);
    nameReader = new StringValueDecoder(classInfo, "name");
    daemonIndex = classInfo.indexOfAnyMethod("daemon", "isDaemon");
    statusIndex = classInfo.indexOfMethod("threadStatus");
    tidIndex = classInfo.indexOfMethod("tid");
  }

  @Nullable
  private String readName(@NotNull HeapSnapshot heap, int objectId) {
    ThreadRecord thread = heap.getOwnerThread(objectId);
    // The thread record is asked first; the name field is read only when the snapshot has no
    // record for the object.
    return thread != null ? thread.getName() : nameReader.readString(heap, objectId);
  }

  @Override
  public void writeValue(@NotNull IconTarget r, @NotNull HeapSnapshot h, int recordIndex) {
    String name = readName(h, recordIndex);
    if (name != null) {
      r.appendText(" \"" + name + "\"");
    }
    if (daemonIndex != -1 && h.readField(recordIndex, daemonIndex) != 0) {
      r.appendText(" daemon");
    }
    // A missing tid field and a tid of 0 both leave the tid out.
    long tid = tidIndex == -1 ? 0 : h.readField(recordIndex, tidIndex);
    if (tid != 0) {
      r.appendText(" tid=" + tid);
    }
    if (statusIndex != -1) {
      // Without a threadStatus field no state bracket is written.
      r.appendText(" [" + toThreadState(h.readField(recordIndex, statusIndex)).name() + "]");
    }
  }

  @NotNull
  @Override
  public Comparable<?> sortKey(@NotNull HeapSnapshot h, int recordIndex) {
    // Sorted by name only; a thread without one sorts as "".
    return describe(h, recordIndex);
  }

  @NotNull
  @Override
  public String describe(@NotNull HeapSnapshot h, int recordIndex) {
    return StringUtils.notNull(readName(h, recordIndex));
  }

  /** See java.lang.Thread#State; the bits are tested in a fixed order. */
  @NotNull
  private static Thread.State toThreadState(long status) {
    // The first matching test wins: 0x404 gives RUNNABLE, 0x401 gives BLOCKED, 0x01 alone gives
    // RUNNABLE and 0 gives NEW.
    if ((status & 0x04) != 0) return Thread.State.RUNNABLE;
    if ((status & 0x400) != 0) return Thread.State.BLOCKED;
    if ((status & 0x010) != 0) return Thread.State.WAITING;
    if ((status & 0x020) != 0) return Thread.State.TIMED_WAITING;
    if ((status & 0x02) != 0) return Thread.State.TERMINATED;
    if ((status & 0x01) == 0) return Thread.State.NEW;
    return Thread.State.RUNNABLE;
  }
}
