package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ag.log.Logger2;
import com.alvero.config.ClassName;
import com.alvero.jfr.convert.StackFrame;
import com.alvero.snapshot.CodePointTable;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.openjdk.jmc.common.IDescribable;
import org.openjdk.jmc.common.IMCFrame;
import org.openjdk.jmc.common.IMCMethod;
import org.openjdk.jmc.common.IMCStackTrace;
import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.item.IAccessorKey;
import org.openjdk.jmc.common.item.IItem;
import org.openjdk.jmc.common.item.IMemberAccessor;
import org.openjdk.jmc.common.item.IType;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.JfrAttributes;

/**
 * The state of reading one recording into a profiling session: it turns each JFR item into an
 * event that carries the session's thread index and frame id, and merges the profiling modes the
 * handlers report.
 */
final class EventProcessor {
  @NotNull private final ProfilingSession session;
  @NotNull private final ThreadIdRegistry threadMapper;
  @NotNull private final MethodTable methods;

  EventProcessor(@NotNull ProfilingSession session) {
    this.session = session;
    // Each processor has its own thread registry and method table, both bound to this session.
    this.threadMapper = new ThreadIdRegistry(session);
    this.methods = new MethodTable(session);
  }

  @NotNull
  public ThreadIdRegistry getThreadMapper() {
    return threadMapper;
  }

  public void updateModeTable(@NotNull ProfilingModeTableProto.Builder modes) {
    session.getProfilingModeTable().addModes(modes);
  }

  /**
   * Returns null, and logs, for an item whose type has no start time.
   */
  @Nullable
  public JfrEvent createEvent(@NotNull EventType eventType, @NotNull IItem item) {
    IType<IItem> type = eventType.getType();
    IMemberAccessor<IQuantity, IItem> startAccessor = JfrAttributes.START_TIME.getAccessor(type);
    // A type without a start-time accessor and an item without a value are both treated as
    // missing.
    IQuantity startTime = startAccessor != null ? startAccessor.getMember(item) : null;
    if (startTime == null) {
      Logger2.error("Attribute " + JfrAttributes.START_TIME.getIdentifier() + " not found in type " + type.getIdentifier());
      return null;
    }
    IMemberAccessor<IMCThread, IItem> threadAccessor = JfrAttributes.EVENT_THREAD.getAccessor(type);
    // When the type has no thread member, null is passed on to getThreadIndex.
    IMCThread thread = threadAccessor != null ? threadAccessor.getMember(item) : null;
    // Encoding adds nodes to the session's frame tree as soon as the event is created.
    int frame = encode(readStackFrames(type, item));
    return new JfrEvent(eventType, item, startTime, threadMapper.getThreadIndex(thread), frame);
  }

  /**
   * Null when the type has no "stackTrace" member or the item carries no trace.
   */
  @Nullable
  private static List<StackFrame> readStackFrames(@NotNull IType<IItem> type, @NotNull IItem item) {
    for (Map.Entry<IAccessorKey<?>, ? extends IDescribable> entry : type.getAccessorKeys().entrySet()) {
      IAccessorKey<?> key = entry.getKey();
      // The first stack-trace member named "stackTrace" is used, and any later match is ignored.
      if (key.getContentType().equals(UnitLookup.STACKTRACE) && "stackTrace".equals(key.getIdentifier())) {
        IMemberAccessor<?, IItem> accessor = type.getAccessor(key);
        IMCStackTrace stackTrace = accessor != null ? (IMCStackTrace) accessor.getMember(item) : null;
        if (stackTrace == null) {
          return null;
        }
        // Frames keep JFR order, top frame first, which encode relies on.
        ArrayList<StackFrame> frames = new ArrayList<>(stackTrace.getFrames().size());
        for (IMCFrame frame : stackTrace.getFrames()) {
          frames.add(new StackFrame(frame));
        }
        return frames;
      }
    }
    return null;
  }

  /**
   * Adds the stack to the session's frame tree from the root (the last element) down to the top
   * frame and returns the id of the deepest node, or 0 when there is no usable stack. Each node
   * carries the line of the frame it calls; a top frame with a line gets one more node of the own
   * method for that line. A top frame of JFR's own instrumentation is left out.
   */
  private int encode(@Nullable List<StackFrame> stackFrames) {
    if (stackFrames == null || stackFrames.isEmpty()) {
      return 0;
    }
    int firstIndex = 0;
    StackFrame top = stackFrames.get(firstIndex);
    // The instrumentation check needs a resolved method; an unknown top frame is kept here and
    // skipped in the loop.
    if (top.isKnownType() && top.getMethod() != null) {
      int methodIndex = methods.getMethodIndex(top.getMethod(), top.getTypeFlags());
      ClassName owner = session.getMethods().requireRecord(methodIndex).getOwner();
      if (owner.getFullName().startsWith("jdk.jfr.internal.instrument.")) {
        // Only one instrumentation frame is dropped; a second one below it stays.
        firstIndex += 1;
        // A stack made only of that frame yields 0, as if there were no stack.
        if (stackFrames.size() == firstIndex) {
          return 0;
        }
      }
    }

    CodePointTable codePoints = session.getCodePoints();
    FrameTable frameTree = session.getStackTable();
    int parentFrame = 0;
    StackFrame previousFrame = null;
    for (int i = stackFrames.size() - 1; i >= firstIndex; --i) {
      StackFrame frame = stackFrames.get(i);
      IMCMethod method = frame.getMethod();
      if (!frame.isKnownType() || method == null) {
        previousFrame = null;
        continue;
      }
      int methodIndex = methods.getMethodIndex(method, frame.getTypeFlags());
      int lineNumber = previousFrame == null ? 0 : previousFrame.getLineNumber();
      int codePoint = codePoints.internRecord(methods.threadIdMap, methodIndex, lineNumber);
      parentFrame = frameTree.childFrameFor(parentFrame, codePoint);
      previousFrame = frame;
    }
    int leafLine = stackFrames.get(firstIndex).getLineNumber();
    if (leafLine > 0) {
      int codePoint = codePoints.internRecord(methods.threadIdMap, methods.getOwnIndex(), leafLine);
      parentFrame = frameTree.childFrameFor(parentFrame, codePoint);
    }
    // This is still 0 when every frame was unknown and the leaf has no line.
    return parentFrame;
  }

  @NotNull
  MethodTable getMethods() {
    return methods;
  }
}
