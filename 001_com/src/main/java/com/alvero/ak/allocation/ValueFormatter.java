/*
 * Formats ruler labels as durations. Labels above level zero use the ruler axis's duration unit
 * and the supplied total; other levels get no text.
 */
package com.alvero.ak.allocation;

import java.util.function.LongSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValueFormatter implements TimeRuler.LabelFormatter
{
  @NotNull private final LongSupplier totalSupplier;
  @NotNull private final TimeRuler source;

  public ValueFormatter(@NotNull final LongSupplier totalSupplier, @NotNull final TimeRuler source)
  {
    this.totalSupplier = totalSupplier;
    this.source = source;
  }

  @Override
  @Nullable
  public String format(long value, int level)
  {
    if (level > 0)
    {
      // The unit is read on every call, so labels follow changes to the axis.
      DurationUnit unit = source.getModel().getAxis().getDurationUnit();
      return TimelineUtils.formatDuration(totalSupplier, value, unit);
    }
    return null;
  }
}
