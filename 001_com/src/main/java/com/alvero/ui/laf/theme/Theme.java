package com.alvero.ui.laf.theme;

import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;

/**
 * The tab strip colours of the closable tabbed pane, under the names it reads; they are the
 * application palette's (ThemeColors), as ClosableTabPane uses them.
 */
public final class Theme {
  private Theme() {}

  public static final TabTitle tabTitle = new TabTitle();

  public static final CloseButton closeButton = new CloseButton();

  public static final class TabTitle {
    /**
     * Both colours are copied when tabTitle is created. Later changes to the palette fields are
     * not reflected.
     */
    public final Color selected = ThemeColors.tabbedPanePalette.selectedTabForeground;
    public final Color unselected = ThemeColors.tabbedPanePalette.tabForeground;
  }

  public static final class CloseButton {
    public Color iconColor() {
      // Read on each call, so unlike the tab title colours this follows changes to
      // ThemeColors.closeIconColor.
      return ThemeColors.closeIconColor;
    }
  }
}
