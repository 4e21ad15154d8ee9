/*
 * Sizes progress bars so that the preferred size grows to fit the progress string, with the bar's
 * insets added on top.
 */
package com.alvero.ae.ai.button;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public final class ProgressBarUI extends BasicProgressBarUI {
  public static ComponentUI createUI(JComponent c) {
    return new ProgressBarUI();
  }

  @Override
  public Dimension getPreferredSize(JComponent c) {
    Insets ins = progressBar.getInsets();
    FontMetrics fontSizer = progressBar.getFontMetrics(progressBar.getFont());

    // Starts from the inherited horizontal inner size whatever the bar's orientation, in a
    // Dimension that can be widened here.
    Dimension prefSize = new Dimension(getPreferredInnerHorizontal());
    String progString = progressBar.getString();
    int stringWidth = fontSizer.stringWidth(progString);

    if (stringWidth > prefSize.width) {
      prefSize.width = stringWidth;
    }
    // Font height plus one extra descent: height 15 and descent 3 give 18, which replaces an inner
    // height of 12.
    int stringHeight = fontSizer.getHeight() + fontSizer.getDescent();
    if (stringHeight > prefSize.height) {
      prefSize.height = stringHeight;
    }

    // Insets are added after the text comparison, so they pad whichever size won.
    prefSize.width += ins.left + ins.right;
    prefSize.height += ins.top + ins.bottom;

    return prefSize;
  }

}
