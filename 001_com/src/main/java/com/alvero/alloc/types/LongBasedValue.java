/*
 * Base for decoders that show one long value per object. Subclasses implement readLong, and the
 * final writeValue and sortKey, as well as describe, are built on it. The bold label is the column
 * name given at construction.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.ui.format.Numbers;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the value as a bold column name followed by a long value
 *
 */
public abstract class LongBasedValue extends ValueDecoder {

  protected LongBasedValue(@NotNull String columnName, @NotNull ClassInfo classInfo) {
    super(classInfo);
    this.columnName = columnName;
  }

  @NotNull final String columnName;

  @Override
  public final void writeValue(@NotNull IconTarget b, @NotNull HeapSnapshot heap, int objIndex) {
    final long value = readLong(heap, objIndex);
    // Values that fail isNonNegative (negative values by default) write nothing. The test is
    // protected and not final, so a subclass can change which values are hidden.
    if (!isNonNegative(value)) return;
    b.appendGap(Dimens.GAP);
    b.appendStyled(columnName, Style.BOLD_TEXT);
    appendValue(b, Numbers.formatCount(value));
  }

  @Override
  @NotNull
  public final Comparable<?> sortKey(@NotNull HeapSnapshot heap, int objIndex) {
    // The value is boxed to Long so sorting compares numbers. Unlike writeValue, negative values
    // still get a key.
    final Long value = readLong(heap, objIndex);
    return value;
  }

  protected abstract long readLong(@NotNull HeapSnapshot heap, int objIndex);

  @Override
  @NotNull
  public String describe(@NotNull HeapSnapshot heap, int objIndex) {
    // describe prints the raw number even when writeValue hides it.
    final String value = Long.toString(readLong(heap, objIndex));
    return value;
  }

  protected boolean isNonNegative(long value) { return value >= 0; }
}
