/*
 * Scroll pane that paints an optional rich-text message centered over its viewport after its
 * normal painting, and whose layout can switch between classic and overlay scroll bars. The
 * message label is added as a child but sized, placed and painted by hand in paint, with
 * shouldPaintMessage and getMessageOffset as hooks for subclasses. Its viewport takes its
 * background from the view.
 */
package com.alvero.ui.scroll;

import com.alvero.ae.scroll.OverlayScrollPaneLayout;
import com.alvero.laf.metal.ColoredLineBorder;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.RichTextPanel;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scroll pane which can also paint a message centered over its viewport.
 */
public class PanelWrapper extends JScrollPane {
  /**
   * The constructor sets no layout, so setStyle(CLASSIC) on a new instance returns early and keeps
   * the layout JScrollPane installed.
   */
  @NotNull private ScrollStyle style = ScrollStyle.CLASSIC;
  @NotNull private final RichTextPanel messageLabel = new RichTextPanel();

  public boolean overlayEnabled;

  public PanelWrapper() {
    this(null);
  }

  public PanelWrapper(@Nullable Component view) {
    super(view);

    // Each unit scroll step moves by the label font's size, e.g. 13 pixels for a 13-point font.
    getVerticalScrollBar().setUnitIncrement(FontDerivation.getLabelFont().getSize());

    messageLabel.setOpaque(false);
    add(messageLabel);
  }

  @NotNull
  public final ScrollStyle getStyle() {
    return style;
  }

  public final void setStyle(@NotNull ScrollStyle style) {
    if (this.style == style) return;

    this.style = style;
    setLayout(createLayout(style));
  }

  @NotNull
  private static ScrollPaneLayout createLayout(@NotNull ScrollStyle style) {
    if (style == ScrollStyle.CLASSIC) return new ScrollPaneLayout.UIResource();
    if (style == ScrollStyle.OVERLAY) return new OverlayScrollPaneLayout();
    throw new UnsupportedOsException(style);
  }

  @NotNull
  public final RichTextPanel getMessageLabel() {
    return messageLabel;
  }

  @Override
  public JScrollBar createVerticalScrollBar() {
    JScrollBar scrollBar = super.createVerticalScrollBar();
    // Scroll bars whose UI gave them a ColoredLineBorder get the theme's scroll bar border
    // instead.
    if (scrollBar.getBorder() instanceof ColoredLineBorder) scrollBar.setBorder(Theme.scrollBarTheme.scrollBarBorder);
    return scrollBar;
  }

  @Override
  protected final JViewport createViewport() {
    return new ViewBackgroundViewport();
  }

  protected boolean shouldPaintMessage() {
    return !messageLabel.isEmpty();
  }

  /** Sets the message painted over the scroll pane */
  public final void setMessage(@Nullable String message) {
    messageLabel.setText(message);

    if (shouldPaintMessage()) repaint();
  }

  protected int getMessageOffset() {return 0;}

  @Override
  public void paint(Graphics g) {
    super.paint(g);

    RichTextPanel label = this.messageLabel;
    if (!shouldPaintMessage()) return;

    // Double buffering is switched off while the label paints straight into this pane's graphics,
    // and switched back on below only if it was on.
    boolean old = label.isDoubleBuffered();
    if (old) label.setDoubleBuffered(false);

    Dimension labelSize = label.getPreferredSize();
    // set bounds with their size just to layout sub-components in consistent state
    label.setBounds(-labelSize.width, -labelSize.height, labelSize.width, labelSize.height);
    label.validate();

    // For a 400-pixel-wide pane and a 100-pixel-wide label x is 150; for a 300-pixel viewport and
    // a 50-pixel label y is the offset plus 125.
    int x = (getWidth() - label.getWidth()) / 2;
    // never start above the top of the viewport
    int y = getMessageOffset() + Math.max(0, (getViewport().getHeight() - label.getHeight()) / 2);
    // The shift is undone in finally so later painting with g is not displaced even if the label
    // throws.
    g.translate(x, y);
    try {
      label.paint(g);

    } finally {
      g.translate(-x, -y);
    }

    if (old) label.setDoubleBuffered(true);
  }

  /**
   * Viewport which takes its background from its view.
   */
  public final static class ViewBackgroundViewport extends JViewport {
    private boolean inBackgroundQuery = false;

    @Override
    public Color getBackground() {
      // A re-entrant call made while the view's background is being looked up returns the plain
      // JViewport background instead of recursing.
      if (inBackgroundQuery) return super.getBackground();
      inBackgroundQuery = true;
      try {
        Component view = getView();
        return view != null ? ComponentUtils.findOpaqueBackground(view) : super.getBackground();

      } finally {
        inBackgroundQuery = false;
      }
    }

    @Override
    public boolean isVisible() {
      boolean selfVisible = super.isVisible();
      Component view = getView();
      boolean viewVisible = view != null && view.isVisible();
      // The viewport reports itself hidden when it has no view or the view is hidden.
      return selfVisible && viewVisible;
    }
  }
}
