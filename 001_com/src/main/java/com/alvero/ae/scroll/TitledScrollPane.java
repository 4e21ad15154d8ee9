/*
 * A scroll pane that can paint a text label centred over its viewport (the empty-view text),
 * switch between the classic and overlay layouts, and use a viewport that takes its background
 * from its view. The label is added as a child but is sized and painted by hand in paint, on top
 * of the normal painting. The viewport counts as visible only while its view exists and is
 * visible.
 */
package com.alvero.ae.scroll;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextPanel;
import com.alvero.ae.ai.button.PopupBorder;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.Border;

public class TitledScrollPane extends JScrollPane {

  @NotNull
  private ScrollMode layoutMode = ScrollMode.CLASSIC;
  @NotNull
  private final TextPanel label;
  public boolean labelVisible;

  public TitledScrollPane() {
    this(null);
  }

  public TitledScrollPane(@Nullable Component view) {
    super(view);
    label = new TextPanel();
    // One scroll step equals the default font size, roughly one text line.
    getVerticalScrollBar().setUnitIncrement(DefaultFonts.getDefaultFont().getSize());
    label.setOpaque(false);
    add(label);
  }

  @NotNull
  public final ScrollMode getLayoutMode() {
    return layoutMode;
  }

  /**
   * Installs a new layout only when the mode actually changes.
   */
  public final void setLayoutMode(@NotNull ScrollMode layoutMode) {
    if (this.layoutMode == layoutMode) {
      return;
    }
    this.layoutMode = layoutMode;
    setLayout(createLayout(layoutMode));
  }

  @NotNull
  private static ScrollPaneLayout createLayout(@NotNull ScrollMode layoutMode) {
    ScrollPaneLayout result;
    if (layoutMode == ScrollMode.CLASSIC) {
      result = new ScrollPaneLayout.UIResource();
    }
    else if (layoutMode == ScrollMode.OVERLAY) {
      result = new OverlayScrollPaneLayout();
    }
    else {
      // Guards against modes this method does not handle.
      throw new UnexpectedValueException(layoutMode);
    }
    return result;
  }

  /** The text shown when the view is empty. */
  public final TextPanel getEmptyTextPanel() { return getLabel(); }

  @NotNull
  public final TextPanel getLabel() {
    return this.label;
  }

  /**
   * Swaps a PopupBorder on the vertical bar for the theme's scroll-bar border; any other border is
   * kept.
   */
  @Override
  public JScrollBar createVerticalScrollBar() {
    JScrollBar scroller = super.createVerticalScrollBar();
    Border border = scroller.getBorder();
    if (border instanceof PopupBorder) {
      scroller.setBorder(ThemeColors.scrollPanePalette.scrollBarBorder);
    }
    return scroller;
  }

  /**
   * JScrollPane's constructor uses this, so every pane gets a BackgroundViewport.
   */
  @Override
  protected final JViewport createViewport() {
    return new BackgroundViewport();
  }

  protected boolean hasLabel() {
    return !label.isEmpty();
  }

  public final void setLabelText(@Nullable String text) {
    label.setText(text);
    // Repaints only when the new text is non-empty.
    if (hasLabel()) {
      repaint();
    }
  }

  /**
   * Vertical shift added to the label position; subclasses can override it, and here it is 0.
   */
  protected int getLabelOffset() {
    return 0;
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    JComponent string = label;
    if (!hasLabel()) {
      return;
    }
    // Turned off while the label is painted straight into g, then restored.
    boolean doubleBuffering = string.isDoubleBuffered();
    if (doubleBuffering) {
      string.setDoubleBuffered(false);
    }
    {
      Dimension size = string.getPreferredSize();
      // The label gets its preferred size so validate lays it out correctly; its location does not
      // matter because painting is placed by translating g.
      string.setBounds(-size.width, -size.height, size.width, size.height);
      string.validate();
    }
    // Centred: pane width 300 and label width 100 give x 100; viewport height 200 and label height
    // 20 give y 90, never less than the offset.
    int x = (getWidth() - string.getWidth()) / 2;
    int y = getLabelOffset() + Math.max(0, (getViewport().getHeight() - string.getHeight()) / 2);
    g.translate(x, y);
    try {
      string.paint(g);
    }
    finally {
      // Undone in finally so g is left untranslated even if painting fails.
      g.translate(-x, -y);
    }
    if (doubleBuffering) {
      string.setDoubleBuffered(true);
    }
  }

  public static final class BackgroundViewport extends JViewport {

    /**
     * Reentrancy guard: a nested call made while the view's effective background is being computed
     * returns the viewport's own background.
     */
    private boolean painting;

    @Override
    public Color getBackground() {
      if (painting) {
        return super.getBackground();
      }
      painting = true;
      try {
        Component view = getView();
        Color background = view != null ? SwingUtils.getEffectiveBackground(view) : super.getBackground();
        return background;
      }
      finally {
        painting = false;
      }
    }

    /**
     * With no view, the viewport reports itself invisible.
     */
    @Override
    public boolean isVisible() {
      boolean superVisible = super.isVisible();
      Component view = getView();
      boolean viewVisible = view != null && view.isVisible();
      return superVisible && viewVisible;
    }
  }

}
