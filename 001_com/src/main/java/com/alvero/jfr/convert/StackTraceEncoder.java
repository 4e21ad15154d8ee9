package com.alvero.jfr.convert;

import com.alvero.graph.CodePointTable;
import com.alvero.graph.MethodTable;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.IMCMethod;

/**
 * Converts JFR stack traces into tree of frames.
 */
class StackTraceEncoder {
  @NotNull
  private final ProfilingContext context;
  @NotNull
  private final FrameTable methodTable;

  public StackTraceEncoder(@NotNull ProfilingContext context, @NotNull FrameTable methodTable) {
    this.context = context;
    this.methodTable = methodTable;
  }

  /**
   * Converts stack trace for the given event into a corresponding frame in our frame tree.
   */
  public int encode(@NotNull JfrEvent event) {
    return encode(event, null);
  }

  /**
   * Returns 0 when there is no usable stack; otherwise the id of the deepest node added.
   */
  public int encode(@NotNull JfrEvent event, @Nullable String threadName) {
    ArrayList<? extends StackFrame> stackFrames = event.getFrames();
    if (stackFrames == null) {
      // No stack trace for this event
      return 0;
    }
    if (stackFrames.isEmpty()) {
      // Stack trace empty
      return 0;
    }
    int parentFrameId = 0;
    StackFrame previousFrame = null;
    MethodTable methodRegistry = context.getCallTree();
    FrameTable methodTable = this.methodTable;
    int firstIndex = 0;
    // Only the top frame is checked for the JFR instrumentation class; a trace made of just that
    // frame counts as empty.
    if (stackFrames.get(firstIndex).isKnownType()) {
      IMCMethod firstMethod = stackFrames.get(firstIndex).getMethod();
      if (firstMethod != null) {
        int methodId = methodTable.frameIdFor(firstMethod, stackFrames.get(firstIndex).getTypeFlags());
        Method method = (Method) methodRegistry.getRecord(methodId);
        // Skip the top frame if it belongs to JFR's instrumentation
        if (method.getClassName().asString().startsWith("jdk.jfr.internal.instrument.")) {
          firstIndex += 1;
          if (stackFrames.size() == firstIndex) {
            return 0;
          }
        }
      }
    }

    CodePointTable classRegistry = context.getClasses();
    com.alvero.graph.FrameTable frameTree = context.getMarkers();
    // Built from the root (last element) down to the top frame, so shared callers reuse the same
    // tree nodes.
    for (int i = stackFrames.size() - 1; i >= firstIndex; --i) {
      StackFrame frame = stackFrames.get(i);
      if (!frame.isKnownType()) {
        // Skip frames of unknown type
        previousFrame = null;
        continue;
      }
      IMCMethod method = frame.getMethod();
      if (method == null) {
        previousFrame = null;
        continue;
      }
      // Each node carries the line number of its calling frame
      int frameId = methodTable.frameIdFor(method, frame.getTypeFlags());
      int lineNumber = previousFrame == null ? 0 : previousFrame.getLineNumber();
      int classRef = classRegistry.internLocation(methodTable.idCache, frameId, lineNumber);
      parentFrameId = frameTree.findOrAddChild(parentFrameId, classRef);
      previousFrame = frame;
    }
    {
      // Add line number of the top frame
      StackFrame leafFrame = stackFrames.get(firstIndex);
      int leafFrameLine = leafFrame.getLineNumber();
      if (leafFrameLine > 0) {
        int classRef = classRegistry.internLocation(methodTable.idCache, methodTable.getOwnFrameId(), leafFrameLine);
        parentFrameId = frameTree.findOrAddChild(parentFrameId, classRef);
      }
    }
    // The thread name, if given, is added below the leaf as a final node.
    if (threadName != null) {
      int threadNameFrame = methodTable.constructorFrameId(threadName);
      parentFrameId = frameTree.findOrAddChild(parentFrameId, threadNameFrame);
    }
    return parentFrameId;
  }

  public int encodeStack(@NotNull JfrEvent event) {
    return encode(event);
  }

  /** The allocated class's constructor frame is added below the leaf. */
  public int encodeAllocation(@NotNull JfrEvent event, @NotNull String className) {
    return encode(event, className);
  }
}
