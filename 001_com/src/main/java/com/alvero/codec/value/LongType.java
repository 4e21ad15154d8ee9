/*
 * Base for formatters that show one long per object: subclasses supply readLong, and this class
 * writes the emphasized name and the formatted number, sorts numerically and gives the plain
 * decimal string.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.ui.format.Numbers;

public abstract class LongType extends ValueFormatter {

  @NotNull final String name;

  protected LongType(@NotNull String name, @NotNull ClassMetadata cls) {
    super(cls);
    this.name = name;
  }

  @Override
  public final void writeValue(@NotNull TextOutput out, @NotNull Heap heap, int linear) {
    final long x = readLong(heap, linear);
    // Values that fail isNonNegative, such as -1, write nothing, though sortKey and valueString
    // still use them.
    if (!isNonNegative(x)) return;
    out.appendGap(DpiScale.GAP);
    out.append(name, TextStyle.EMPHASIS);
    writeAssignment(out, Numbers.format(x));
  }

  @Override
  public final @NotNull Comparable<?> sortKey(@NotNull Heap heap, int linear) {
    return readLong(heap, linear);
  }

  protected abstract long readLong(@NotNull Heap heap, int linear);

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int linear) {
    return Long.toString(readLong(heap, linear));
  }

  /**
   * Subclasses may override this to change which values are shown.
   */
  protected boolean isNonNegative(long v) {
    return v >= 0;
  }
}
