package com.alvero.ui;

import javax.swing.Icon;

/**
 * Sizes and icons under the names the snapshot comparison uses: scale is DpiScale.scale, and
 * ARROW_ICON the arrow of IconSet.
 */
public final class UiResources {
  /**
   * Read once when the class initializes; a later reassignment of IconSet.rightArrowIcon is not
   * seen here.
   */
  public static final Icon ARROW_ICON = IconSet.rightArrowIcon;

  private UiResources() {
  }

  public static int scale(double factor) {
    return DpiScale.scale(factor);
  }
}
