/*
 * Writes a two-column CSV that maps frame ids to stack traces. Each id set in the stackTree marker
 * becomes one row. Its second cell lists that frame and its ancestors, one method per line, found
 * by following parentFrame up to id 0. Checked exceptions from the Writer are rethrown unchecked.
 */
package com.alvero.ae.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.annotations.NotNull;

import java.io.Writer;

public final class StackTraceCsvWriter
{
  @NotNull
  private final ProfilingSession snapshot;
  @NotNull
  private final PooledMarker stackTree;

  public StackTraceCsvWriter(@NotNull ProfilingSession snapshot, @NotNull PooledMarker stackTree)
  {
    this.snapshot = snapshot;
    this.stackTree = stackTree;
  }

  /**
   * The header comes first, and the rows follow in the marker's iteration order.
   */
  public void write(Writer out)
  {
    writeHeader(out);
    writeRows(out);
  }

  private void writeHeader(Writer out) {
    try {
      out.append("\"frame\",\"stack_trace\"");
      out.append(ProfilerConfig.lineSeparator);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private void writeRows(Writer out)
  {
    try {
      BitIterator frame = this.stackTree.iterator();
      while (frame.hasNext()) {
        int frameId = frame.next();
        out.append("\"");
        out.append(Integer.toString(frameId));
        out.append("\",\"");
        // Lines inside a stack cell are separated by "\n", so one row can span several text lines
        // within a single quoted field.
        out.append(formatStack(frameId));
        out.append("\"");
        out.append(ProfilerConfig.lineSeparator);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @NotNull
  private String formatStack(int frameId)
  {
    StringBuilder buf = new StringBuilder();
    FrameTable stackTable = this.snapshot.getStackTable();
    int id = frameId;
    // Id 0 ends the walk, so frame 0 gives an empty trace. For example, frame 7 whose parent is 3,
    // whose parent is 0, gives two lines: 7's method, then 3's.
    while (id != 0)
    {
      MethodInfo method = this.snapshot.findEvent(id);
      // A frame whose method cannot be resolved still gets a line naming its id, so the walk goes
      // on to its parent.
      if (method == null) {
        buf.append("<frame ");
        buf.append(id);
        buf.append(" : no method info available>");
      }
      else {
        buf.append(method.getOwner().getQualifiedName());
        buf.append(".");
        buf.append(method.getName());
        buf.append(method.getSignature().toSignatureString());
      }

      // Every line, including the last, ends with "\n".
      buf.append("\n");
      id = stackTable.parentFrame(id);
    }

    return buf.toString();
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
