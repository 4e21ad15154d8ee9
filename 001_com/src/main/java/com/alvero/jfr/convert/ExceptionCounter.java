/*
 * Counts how many times each exception or error class is thrown, grouped by thread and by the
 * stack at the throw site. onEvent ignores every event except jdk.JavaExceptionThrow and
 * jdk.JavaErrorThrow. For the rest it encodes the stack through the session's encoder, trims it to
 * the frame that called the exception's constructor, and bumps a counter for the (class, thread,
 * stack) triple. Counts live only in memory until finish, which must run after the last event and
 * writes one record per distinct triple into the context's exception table.
 */
package com.alvero.jfr.convert;

import com.alvero.util2.Counter;
import com.alvero.util2.CommonUtils;
import com.alvero.util2.MathUtils;
import com.alvero.graph.CodePointTable;
import com.alvero.graph.ExceptionRecord;
import com.alvero.graph.ExceptionTableStore;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

/**
 * Counts thrown exceptions per [class, thread, stack].
 */
class ExceptionCounter implements EventSink {
  @NotNull
  private final ProfilingContext context;
  @NotNull
  private final RecordingSession session;
  @NotNull
  private final HashMap<ExceptionKey, Counter> exceptionCounts = new HashMap<>();

  public ExceptionCounter(@NotNull ProfilingContext context, @NotNull RecordingSession session) {
    this.context = context;
    this.session = session;
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    String eventName = event.getType().getIdentifier();
    if (!eventName.equals("jdk.JavaExceptionThrow") && !eventName.equals("jdk.JavaErrorThrow")) {
      return;
    }
    IMCThread exceptionThread = event.getThread();
    // Events without a thread are dropped entirely, so they are never counted.
    if (exceptionThread == null) {
      return;
    }
    // A missing class name falls back to the literal placeholder, so all such throws share one
    // class id.
    String exceptionClass = CommonUtils.orDefault(event.getAttributeValue(JdkAttributes.EXCEPTION_THROWNCLASS_NAME), "<Unknown class>");
    int stackId = findThrowSite(exceptionClass, session.getStackTraceEncoder().encode(event));
    int threadId = session.getThreadTable().getThreadIndex(exceptionThread);
    int exceptionClassId = context.internName(exceptionClass);
    ExceptionKey exceptionKey = new ExceptionKey(exceptionClassId, threadId, stackId);
    // The counter is created on the first sight of a key, so the first throw leaves a count of 1.
    exceptionCounts.computeIfAbsent(exceptionKey, key -> new Counter()).increment();
  }

  @Override
  public void finish() {
    ExceptionTableStore exceptions = context.getExceptions();
    // Record ids start at 0 and follow the map's iteration order, not the order in which events
    // arrived.
    int exceptionId = 0;
    for (Map.Entry<ExceptionKey, Counter> e : exceptionCounts.entrySet()) {
      ExceptionKey key = e.getKey();
      ExceptionRecord record = new ExceptionRecord(key.threadId, key.stackId, key.classNameId, e.getValue().getCount());
      exceptions.putRecord(exceptionId++, record);
    }
  }

  /**
   * Looks for the frame that calls exception's constructor and adds a line number frame on it.
   */
  private int findThrowSite(@NotNull String exceptionClass, int stackTraceId) {
    // A stack id of 0 means the encoder found no usable stack, so there is nothing to search.
    if (stackTraceId == 0) {
      return 0;
    }
    com.alvero.graph.FrameTable frameTable = context.getMarkers();
    CodePointTable codePoints = context.getClasses();
    boolean foundConstructor = false;
    int constructorLineNumber = 0;
    // The unqualified FrameTable is the session's per-recording table from this package, a
    // different type from the graph FrameTable above.
    FrameTable methodTable = session.getMethodTable();
    // Walks from the leaf toward the root. Constructor frames of the exception class are passed
    // over, and the line of the outermost one is kept; the first frame above them is the throw
    // site. Example: root→foo→IOException.<init>→Throwable.<init> skips Throwable.<init>, takes
    // the line from IOException.<init>, and returns foo's frame with a line child appended.
    for (int leafId = context.getLeafFrame(stackTraceId); leafId > 0; leafId = frameTable.parentFrameOf(leafId)) {
      Method method = context.getMethod(leafId);
      if (method.getClassName().asString().equals(exceptionClass) && method.getName().equals("<init>")) {
        foundConstructor = true;
        constructorLineNumber = context.getLineOf(leafId);
      } else if (foundConstructor) {
        // With no recorded line, the caller frame itself is returned and no extra node is added.
        if (constructorLineNumber > 0) {
          leafId = frameTable.findOrAddChild(leafId, codePoints.internLocation(
            methodTable.idCache, methodTable.getOwnFrameId(), constructorLineNumber));
        }
        return leafId;
      }
    }
    return stackTraceId; // no caller of <init> found
  }

  /**
   * Equality and hash use all three ids, so counts merge only when class, thread and stack all
   * match.
   */
  private static final class ExceptionKey {
    final int classNameId;
    final int threadId;
    final int stackId;

    public ExceptionKey(int classNameId, int threadId, int stackId) {
      this.classNameId = classNameId;
      this.threadId = threadId;
      this.stackId = stackId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ExceptionKey)) return false;
      ExceptionKey that = (ExceptionKey) o;
      return classNameId == that.classNameId &&
             threadId == that.threadId &&
             stackId == that.stackId;
    }

    @Override
    public int hashCode() {
      return MathUtils.hash(classNameId, threadId, stackId);
    }
  }
}
