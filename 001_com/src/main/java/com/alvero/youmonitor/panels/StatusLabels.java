package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.ui.SwitchColor;
import com.alvero.ae.badge.BadgeComponent;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.youmonitor.eventdata.BuildStatus;

import java.awt.Color;

/**
 * Outcomes are checked in the order failure, unstable, success, so a build matching several checks
 * gets the first color. Any other outcome gets a gray fill. The text is always the build name.
 */
public class StatusLabels {
  /**
   * Creates a label that will look differently depending on the outcome of the passed-in build.
   */
  @NotNull
  public static BadgeComponent createEventLabel(@NotNull BuildStatus build) {
    BadgeComponent out = new BadgeComponent();
    if (build.isFailure()) {
      out.setFillColor(new Color(240, 52, 52));
      out.setTextColor(ThemeColors.gray(250).toSwitchColor());
    } else if (build.isUnstable()) {
      out.setFillColor(new Color(248, 148, 06));
      out.setTextColor(ThemeColors.foreground.toSwitchColor());
    } else if (build.isSuccess()) {
      out.setFillColor(new Color(135, 211, 124));
      out.setTextColor(ThemeColors.foreground.toSwitchColor());
    } else {
      // Fallback for any other outcome.
      out.setFillColor(ThemeColors.gray(220));
      out.setTextColor(new SwitchColor(ThemeColors.foreground, ThemeColors.foreground));
    }
    out.setText(build.getName());
    return out;
  }

  /** A label in the colours of the outcome; its text is set by the caller. */
  @NotNull
  public static BadgeComponent createCountLabel(@NotNull BuildStatus status) { return createEventLabel(status); }
}
