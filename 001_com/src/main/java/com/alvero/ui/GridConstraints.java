/*
 * Builds GridBagConstraints from the Anchor or Position and Fill types rather than raw int
 * constants, with ipadx and ipady always 0.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridConstraints extends GridBagConstraints {
  public GridConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
                         @NotNull Anchor anchor, @NotNull Fill fill, @NotNull Insets insets)
  {
    super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor.getCode(),
          fill.getValue(), insets, 0, 0);
  }

  /**
   * Without an Insets argument, each instance gets its own zero Insets, so changing one never
   * affects another.
   */
  public GridConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
                         @NotNull Anchor anchor, @NotNull Fill fill)
  {
    super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor.getCode(),
          fill.getValue(), new Insets(0, 0, 0, 0), 0, 0);
  }

  /**
   * Position overloads map through getCode exactly as the Anchor ones do.
   */
  public GridConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
                         @NotNull Position anchor, @NotNull Fill fill, @NotNull Insets insets)
  {
    super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor.getCode(),
          fill.getValue(), insets, 0, 0);
  }

  public GridConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
                         @NotNull Position anchor, @NotNull Fill fill)
  {
    super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor.getCode(),
          fill.getValue(), new Insets(0, 0, 0, 0), 0, 0);
  }
}
