package com.alvero.ui.render.icon;

import com.alvero.ae.ai.svgicons.LabeledIcon;
import com.alvero.annotations.NotNull;

import javax.swing.Icon;

/** An icon with the label that explains it (a LabeledIcon), as the method lists mark filtered methods. */
public final class Settings extends LabeledIcon {
  /**
   * Both arguments are required; the text is the label that explains the icon.
   */
  public Settings(@NotNull Icon icon, @NotNull String text) {
    super(icon, text);
  }
}
