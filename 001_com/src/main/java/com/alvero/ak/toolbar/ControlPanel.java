/*
 * Base for toolbar panels that stack their children vertically with hand-written layout code,
 * after the constructor sets a null layout manager. Subclasses add their components and implement
 * populate; layout and sizing are final here.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.IconSet;
import com.alvero.util2.ThreadAsserts;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public abstract class ControlPanel extends JPanel {

  private static final int LEFT_MARGIN = 5;
  private static final int RIGHT_MARGIN = 5;
  private static final int TOP_MARGIN = 10;
  private static final int GAP = 20;

  @NotNull public static final String CLEAR_DATA_DESCRIPTION = "Clear data and continue profiling.";

  @NotNull protected final CaptureContext context;

  protected ControlPanel(@NotNull CaptureContext context) {
    super(null);
    ThreadAsserts.assertOnEdtUnlessAllowed();

    this.context = context;
  }

  @NotNull
  protected IconSet getSession() {
    return context.view.getSession();
  }

  protected abstract void populate();

  @Override
  public final boolean isValidateRoot() {
    return true;
  }

  @Override
  public final void doLayout() {
    // Each visible child gets the full inner width and its preferred height, placed GAP below the
    // previous one. In a panel 300 wide, children 30 and 40 high land at (5,10,290,30) and
    // (5,60,290,40).
    int positionY = TOP_MARGIN;
    final int count = getComponentCount();
    for (int i = 0; i < count; i++) {
      final Component child = getComponent(i);
      if (!child.isVisible()) {
        child.setBounds(0, 0, 0, 0);
      } else {
        final Dimension size = child.getPreferredSize();
        int determineWidth = getWidth() - LEFT_MARGIN - RIGHT_MARGIN;
        final int x = LEFT_MARGIN;
        child.setBounds(x, positionY, determineWidth, size.height);
        positionY += size.height + GAP;
      }
    }
  }

  @Override
  public final Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  public final Dimension getPreferredSize() {
    // Counts every child, hidden ones included, adding its height plus GAP. Children of 100x30 and
    // 200x40 give a width of 210 and a height of 30+20+40+20+10 = 120.
    int maxWidth = 0;
    int positionY = 0;
    final int count = getComponentCount();
    for (int i = count - 1; i >= 0; i--) {
      final Component child = getComponent(i);
      final Dimension size = child.getPreferredSize();
      maxWidth = Math.max(maxWidth, size.width);
      positionY += size.height;
      positionY += GAP;
    }

    return new Dimension(maxWidth + LEFT_MARGIN + RIGHT_MARGIN, positionY + TOP_MARGIN);
  }
}
