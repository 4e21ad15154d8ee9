package com.alvero.ui.format.units;

import com.alvero.annotations.NotNull;
import com.alvero.ui.chart.format.ByteFormat;
import com.alvero.ui.chart.format.ValueFormatter;

/**
 * The shared formatter of byte sizes in binary units, under the name the snapshot menus use: it is
 * {@link ByteFormat}'s instance.
 */
public final class SizeFormats {
  /**
   * Typed as ValueFormatter, so callers see only that interface of ByteFormat.instance.
   */
  public static final @NotNull ValueFormatter DEFAULT = ByteFormat.instance;

  private SizeFormats() {
  }
}
