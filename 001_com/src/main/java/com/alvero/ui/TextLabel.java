package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * RotatedLabel under the names ClosableTabbedPane uses for its tab titles: Direction and
 * setDirection for Orientation and setOrientation.
 */
public class TextLabel extends RotatedLabel {
  /** The orientations of RotatedLabel. */
  public static final class Direction {
    /**
     * These are aliases of the same Orientation constants, so values reached by either name
     * compare equal.
     */
    public static final Orientation LEFT_TO_RIGHT = Orientation.LEFT_TO_RIGHT, BOTTOM_TO_TOP = Orientation.BOTTOM_TO_TOP,
        TOP_TO_BOTTOM = Orientation.TOP_TO_BOTTOM, RIGHT_TO_LEFT = Orientation.RIGHT_TO_LEFT;

    private Direction() {}
  }

  public TextLabel(@Nullable String text) {
    super(text);
  }

  /**
   * Same as setOrientation.
   */
  public void setDirection(@NotNull Orientation direction) {
    setOrientation(direction);
  }
}
