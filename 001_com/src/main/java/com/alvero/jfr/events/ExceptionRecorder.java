package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.CodePointTable;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.openjdk.jmc.common.IMCType;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

/**
 * Counts thrown exceptions per [class, thread, throw site] into the session's exception table, as
 * the converter's ExceptionCounter does for its context: the throw site is the frame that calls the
 * exception's constructor, with a line node for the line of the call.
 */
final class ExceptionRecorder implements EventHandler {
  @NotNull private final ProfilingSession session;
  @NotNull private final EventProcessor processor;
  @NotNull private final Map<Key, long[]> counts = new LinkedHashMap<>();

  ExceptionRecorder(@NotNull ProfilingSession session, @NotNull EventProcessor processor) {
    this.session = session;
    this.processor = processor;
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    String eventName = event.getType().getIdentifier();
    if (!eventName.equals("jdk.JavaExceptionThrow") && !eventName.equals("jdk.JavaErrorThrow")) return;
    // The exception table takes only events of a thread.
    if (event.getThread() <= 0) return;
    IMCType thrown = event.getAttribute(JdkAttributes.EXCEPTION_THROWNCLASS);
    String exceptionClass = thrown != null ? thrown.getFullName() : "<Unknown class>";
    // Frame 0 means the event has no stack, so it is counted under frame 0 without a search.
    int frame = event.getFrame() == 0 ? 0 : findThrowSite(exceptionClass, event.getFrame());
    // Repeated throws of one class from one thread and site add to a single counter.
    counts.computeIfAbsent(new Key(exceptionClass, event.getThread(), frame), key -> new long[1])[0]++;
  }

  @Override
  public void finish() {
    // Rows are numbered from 0 in the order keys were first met, since the LinkedHashMap keeps
    // insertion order.
    int row = 0;
    for (Map.Entry<Key, long[]> entry : counts.entrySet()) {
      Key key = entry.getKey();
      session.getIndexTable().putRecord(row++, session.internString(key.exceptionClass), key.thread, key.frame,
          entry.getValue()[0]);
    }
    // The mode is on only when at least one exception event of a thread was counted.
    processor.updateModeTable(ProfilingModeTableProto.newBuilder().setExceptionMode(
        counts.isEmpty() ? ExceptionProfilingMode.EXCEPTION_MODE_OFF : ExceptionProfilingMode.EXCEPTION_MODE_ON));
  }

  /** From the leaf up: the first frame above the exception's own constructors, or the whole stack. */
  private int findThrowSite(@NotNull String exceptionClass, int leaf) {
    FrameTable frames = session.getStackTable();
    CodePointTable codePoints = session.getCodePoints();
    int constructorLine = -1;
    // The walk goes toward the root and stops at frame 0 or below.
    for (int frame = leaf; frame > 0; frame = frames.parentFrame(frame)) {
      MethodInfo method = frames.getMethod(frame);
      if (method.getName().equals("<init>") && method.getOwner().getFullName().equals(exceptionClass)) {
        // A node carries the line in its caller, so the outermost constructor gives the line of the throw.
        constructorLine = codePoints.lineNumberOf(frames.codePoint(frame));
      } else if (constructorLine >= 0) {
        MethodTable methods = processor.getMethods();
        // A line of 0 is taken as no known line, so the caller's own frame is the site. Otherwise
        // a child line node is found or added under the caller.
        return constructorLine == 0 ? frame
            : frames.childFrameFor(frame, codePoints.internRecord(methods.threadIdMap, methods.getOwnIndex(), constructorLine));
      }
    }
    // Reached when no frame above the constructors exists: no constructor on the stack, or a stack
    // of constructors only.
    return leaf;
  }

  private record Key(@NotNull String exceptionClass, int thread, int frame) {
  }
}
