/*
 * Creates a pill-shaped label showing a build status name, coloured by outcome: red with light
 * text for failed, orange for unstable, green for success, and light gray for any other status.
 * Failure is checked first, so it wins if a status reports several outcomes.
 */
package com.alvero.youmonitor.build;

import com.alvero.laf.metal.Theme;
import com.alvero.ui.SwitchableColor;
import com.alvero.ui.widgets.PillLabel;
import com.alvero.youmonitor.index.BuildStatus;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class EventLabels {
  @NotNull
  public static PillLabel createLabel(@NotNull BuildStatus status) {
    PillLabel label = new PillLabel();
    if (status.isFailed()) {
      label.setPillColor(new Color(240, 52, 52));
      label.setTextColor(Theme.gray(250).toThemeColor());
    } else if (status.isUnstable()) {
      label.setPillColor(new Color(248, 148, 6));
      label.setTextColor(Theme.textPair.toThemeColor());
    } else if (status.isSuccess()) {
      label.setPillColor(new Color(135, 211, 124));
      label.setTextColor(Theme.textPair.toThemeColor());
    } else {
      label.setPillColor(Theme.gray(220));
      label.setTextColor(new SwitchableColor(Theme.textPair, Theme.textPair));
    }
    label.setText(status.getName());

    return label;
  }
}
