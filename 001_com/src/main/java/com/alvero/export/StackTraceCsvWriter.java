/*
 * Writes a two-column CSV that pairs each frame id marked in callTree with its stack trace. The
 * marker's iterator yields the ids. formatStack expands each id by following parent links in the
 * method table's frame table until it reaches id 0. This gives one line per frame, from the given
 * frame outward. Frames with no method info appear as a placeholder naming the id.
 */
package com.alvero.export;

import com.alvero.AgentSettings;
import com.alvero.graph.FrameTable;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.PooledBitMarker;

import java.io.Writer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public final class StackTraceCsvWriter {

  @NotNull
  private final ProfilingContext methodTable;
  @NotNull
  private final PooledBitMarker callTree;

  public StackTraceCsvWriter(@NotNull ProfilingContext methodTable, @NotNull PooledBitMarker callTree) {
    //noinspection ConstantConditions
    if (methodTable == null) throw new IllegalArgumentException();
    //noinspection ConstantConditions
    if (callTree == null) throw new IllegalArgumentException();

    this.methodTable = methodTable;
    this.callTree = callTree;
  }

  public void writeTo(Writer w) {
    // The header line goes first, and the rows are then appended to the same writer.
    writeHeader(w);
    writeRows(w);
  }

  @SneakyThrows
  private void writeHeader(Writer w) {
    w.append("\"frame\"");
    w.append(",");
    w.append("\"stack_trace\"");
    w.append(AgentSettings.lineSeparator);
  }

  @SneakyThrows
  private void writeRows(Writer w) {
    final BitMarkerIterator frameRegistry = callTree.iterator();
    // The loop runs while advance reports another marked id, which current then returns.
    while (frameRegistry.advance()) {
      final int frameId = frameRegistry.current();

      w.append("\"");
      w.append(Integer.toString(frameId));
      w.append("\"");
      w.append(",");

      w.append("\"");
      w.append(formatStack(frameId));
      w.append("\"");

      w.append(AgentSettings.lineSeparator);
    }
  }

  @NotNull
  private String formatStack(int frameId) {
    final StringBuilder b = new StringBuilder();

    final FrameTable markerSet = methodTable.getMarkers();

    // walk up the parent frames until the chain ends at 0
    for (int id = frameId; id != 0; id = markerSet.parentFrameOf(id)) {
      // Example: frame 7 whose parent is 3, whose parent is 0, gives two lines, for 7 and then 3;
      // a frameId of 0 gives an empty trace.
      final Method method = methodTable.getMethod(id);

      if (method == null) {
        b.append("<frame ");
        b.append(id);
        b.append(" : no method info available>");
      } else {
        b.append(method.getClassName().toPresentableString());
        b.append(".");
        b.append(method.getName());
        b.append(method.getSignature().getDisplayName());
      }
      // Lines within one trace are separated by "\n" rather than the agent line separator, and the
      // whole trace sits inside one quoted field.
      b.append("\n");
    }

    final String res = b.toString();
    if (res == null) throw new IllegalStateException();
    return res;
  }
}
