package com.alvero.ae.scroll;

import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;

/**
 * Scroll pane layout whose viewport keeps the whole inner area: the scroll bars are placed as the
 * classic layout places them, but over the content instead of beside it.
 */
public class OverlayScrollPaneLayout extends ScrollPaneLayout.UIResource {
  @Override
  public void layoutContainer(Container parent) {
    // The classic layout runs first so the bars and headers get their usual bounds; only the
    // viewport is changed afterwards.
    super.layoutContainer(parent);
    if (viewport == null) {
      // Without a viewport there is nothing to stretch.
      return;
    }
    JScrollPane pane = (JScrollPane) parent;
    Insets insets = pane.getInsets();
    Rectangle bounds = viewport.getBounds();
    // The viewport reaches to the right and bottom edges; the bars stay where they were laid out.
    bounds.width = pane.getWidth() - insets.right - bounds.x;
    bounds.height = pane.getHeight() - insets.bottom - bounds.y;
    viewport.setBounds(bounds);
    // The bars are moved in front of the viewport, so they paint over it.
    if (vsb != null && vsb.isVisible()) {
      // Z-order index 0 is the front, so the bar is painted last, over the viewport.
      pane.setComponentZOrder(vsb, 0);
    }
    if (hsb != null && hsb.isVisible()) {
      pane.setComponentZOrder(hsb, 0);
    }
  }
}
