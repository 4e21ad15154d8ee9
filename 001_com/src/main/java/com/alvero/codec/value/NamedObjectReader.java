/*
 * Renders a named object as its quoted name. When the heap has thread info for the address, the
 * native id description follows. resolveName takes the name from the thread info if present and
 * otherwise reads the string field through nameReader.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ui.ElementInfo;
import com.alvero.ui.TextOutput;

public final class NamedObjectReader extends NamedValueReader {
  @NotNull
  private final StringValue nameReader;

  public NamedObjectReader(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    nameReader = new StringValue(null, classInfo, "m_Name", "_name");
  }

  @Override
  @Nullable2
  protected String readNameField(@NotNull Heap heap, int objectAddr) {
    return nameReader.readString(heap, objectAddr);
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectAddr) {
    // A null name writes nothing, not even the quotes.
    String name = resolveName(heap, objectAddr);
    if (name != null) {
      output.append(" \"");
      output.append(name);
      output.append("\"");
    }

    ThreadInfo threadInfo = heap.getThreadInfo(objectAddr);
    if (threadInfo != null) {
      ElementInfo.describeNativeId(threadInfo, output);
    }
  }
}
