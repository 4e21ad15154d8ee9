/*
 * Base for readers that display and sort objects by a name. resolveName takes the name from the
 * heap's thread info for the address when there is one, and only otherwise asks the subclass
 * through readNameField. valueString and sortKey both use the non-null form of that name, so an
 * unnamed object still yields a usable string.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.Strings;

public abstract class NamedValueReader extends ValueFormatter {
  public NamedValueReader(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  @Nullable2
  public final String resolveName(@NotNull Heap heap, int objectAddr) {
    ThreadInfo threadInfo = heap.getThreadInfo(objectAddr);
    if (threadInfo != null) {
      return threadInfo.getName();
    }
    return readNameField(heap, objectAddr);
  }

  @Nullable2
  protected abstract String readNameField(@NotNull Heap heap, int objectAddr);

  @NotNull
  public String formatName(@NotNull Heap heap, int objectAddr) {
    return Strings.notNullize(resolveName(heap, objectAddr));
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int objectAddr) {
    return Strings.notNullize(resolveName(heap, objectAddr));
  }

  @Override
  @NotNull
  public Comparable sortKey(@NotNull Heap heap, int objectAddr) {
    return formatName(heap, objectAddr);
  }
}
