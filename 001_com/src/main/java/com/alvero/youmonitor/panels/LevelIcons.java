/*
 * Maps an integer level to one of six text styles, from minimal up to critical.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.ui.TextStyle;
import com.alvero.ae.ai.button.ThemeColors;

public final class LevelIcons {
  private static final TextStyle lowIcon = TextStyle.of(ThemeColors.lowColor, 0);
  private static final TextStyle minimalIcon = TextStyle.of(ThemeColors.lowColor, 1);
  private static final TextStyle elevatedIcon = TextStyle.of(ThemeColors.elevatedColor, 0);
  private static final TextStyle normalIcon = TextStyle.focusedTab;
  private static final TextStyle highIcon = TextStyle.of(ThemeColors.highColor, 0);
  private static final TextStyle criticalIcon = TextStyle.of(ThemeColors.criticalColor, 1);

  @NotNull
  public static TextStyle iconForLevel(int level) {
    TextStyle icon;
    // Thresholds are checked from highest down: 15 and up, 10 to 14, 5 to 9, -4 to 4, -9 to -5,
    // and -10 or less. For example, -5 fails "> -5" but passes "> -10", so it gets lowIcon.
    if (level >= 15)
      icon = criticalIcon;
    else if (level >= 10)
      icon = highIcon;
    else if (level >= 5)
      icon = elevatedIcon;
    else if (level > -5)
      icon = normalIcon;
    else if (level > -10)
      icon = lowIcon;
    else icon = minimalIcon;
    return icon;
  }
}
