package com.alvero.export;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * Column-definition kinds the exporters test for, beside Exportable.
 */
public final class ColumnFormatter {
  /**
   * Holds nested types only; it has no instances.
   */
  private ColumnFormatter() {
  }

  /**
   * A column definition that gives the text of its cell itself; null falls back to the plain value.
   */
  public interface ValueFormatter<T> {
    @Nullable
    String format(@NotNull T value);
  }
}
