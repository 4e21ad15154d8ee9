/*
 * Maps an integer delta to a text style in six bands: 15 and above bold deep pink, 10 to 14 pink,
 * 5 to 9 orange, -4 to 4 muted, -9 to -5 green, and -10 and below bold green.
 */
package com.alvero.youmonitor.build;

import com.alvero.laf.metal.Theme;
import com.alvero.ui.Style;

import java.awt.Font;

import org.jetbrains.annotations.NotNull;

public final class ThresholdPalette {
  private static final Style NEG_MID = Style.getStyle(Theme.greenForeground, Font.PLAIN);
  private static final Style NEG_HIGH = Style.getStyle(Theme.greenForeground, Font.BOLD);
  private static final Style POS_LOW = Style.getStyle(Theme.orangeForeground, Font.PLAIN);
  private static final Style NEUTRAL = Style.MUTED_TEXT;
  private static final Style POS_MID = Style.getStyle(Theme.pinkForeground, Font.PLAIN);
  private static final Style POS_HIGH = Style.getStyle(Theme.deepPinkForeground, Font.BOLD);

  @NotNull
  public static Style forValue(int delta) {
    if (delta >= 15) {
      return POS_HIGH;
    } else if (delta >= 10) {
      return POS_MID;
    } else if (delta >= 5) {
      return POS_LOW;
    } else {
      // The bounds are exclusive here: -5 already falls to the green band, while 5 was caught
      // above as orange.
      if (delta > -5) {
        return NEUTRAL;
      } else if (delta > -10) {
        return NEG_MID;
      } else {
        return NEG_HIGH;
      }
    }
  }
}
