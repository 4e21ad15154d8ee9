/*
 * Shows a heading label centered inside a grid-bag container, and reports its preferred size as
 * its minimum size.
 */
package com.alvero.label;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils2;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JComponent;

public final class CenteredLabel extends JComponent{
  @Guarded
  public CenteredLabel(final @NotNull String text) {
    Preconditions2.assertOnEventThread();
    setLayout(new GridBagLayout());
    // Weight 1 across, no fill and a centered anchor keep the label at its natural size, centered
    // in any spare width.
    add(SwingUtils2.createHeadingLabel(text), new GridConstraints(0, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE));
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}
