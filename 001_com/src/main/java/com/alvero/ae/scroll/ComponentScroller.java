/*
 * Remembers where a component sat in a viewport and later scrolls the viewport so that component
 * comes back to the same place. setComponent records the component's top edge relative to the
 * viewport (anchorY) and the height of its visible part. scrollToComponent turns that into a new
 * view position. When the given component has no visible area, the deepest component at the
 * viewport's top-left corner is used instead.
 */
package com.alvero.ae.scroll;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.SwingUtils2;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public final class ComponentScroller {

  @NotNull
  private final JViewport viewport;
  @Nullable
  private JComponent component;
  private int anchorY;
  private int componentHeight;

  public ComponentScroller(@NotNull JScrollPane scrollPane, @Nullable JComponent component) {
    this(scrollPane.getViewport(), component);
  }

  public ComponentScroller(@NotNull JViewport viewport, @Nullable JComponent component) {
    this.viewport = viewport;
    setComponent(component);
  }

  public ComponentScroller(@NotNull JViewport viewport) {
    this.viewport = viewport;
    setComponent(findDeepestComponent());
  }

  /**
   * A null component clears the target, and anchorY and componentHeight keep their previous
   * values; a component with zero visible height is replaced by the deepest component at the
   * viewport origin.
   */
  public final void setComponent(@Nullable final JComponent component) {
    this.component = component;
    if (component == null) {
      return;
    }
    Rectangle visibleRect = component.getVisibleRect();
    if (visibleRect.height == 0) {
      setComponent(findDeepestComponent());
    }
    else {
      // Negative when the component starts above the top of the viewport, i.e. it is partly
      // scrolled out.
      this.anchorY = SwingUtilities.convertPoint(this.component, 0, 0, viewport).y;
      this.componentHeight = visibleRect.height;
    }
  }

  public final void scrollToComponent() {
    if (component == null) {
      return;
    }
    // Positions are converted through the viewport, so a component that has left it is ignored.
    if (!SwingUtilities.isDescendingFrom(this.component, viewport)) {
      return;
    }
    // Validating first makes the heights and positions below reflect any pending layout.
    SwingUtils2.validateIfInvalid(component);
    // Largest view y that still fills the viewport.
    int maxScroll = viewport.getView().getHeight() - viewport.getHeight();
    int y;
    // The component was cut off at the top, so restore the same hidden amount: height 100 and
    // visible height 30 give offset 70, scrolling 70 pixels into the component so the same 30
    // pixels stay visible.
    if (anchorY < 0) {
      int height = component.getHeight();
      int offset = height - Math.min(componentHeight, height);
      y = Math.min(componentOffset() + offset, maxScroll);
    }
    else {
      // Put the component the same distance below the viewport top as before: anchor 40 and
      // component at view y 500 give y 460, kept within 0..maxScroll.
      int clampedAnchor = Math.min(anchorY, viewport.getHeight());
      y = Math.min(Math.max(0, componentOffset() - clampedAnchor), maxScroll);
    }
    Point viewPosition = viewport.getViewPosition();
    viewPosition.y = y;
    viewport.setViewPosition(viewPosition);
  }

  /**
   * Top edge of the component in view coordinates; requires a component to be set.
   */
  private int componentOffset() {
    JComponent string = Preconditions2.requireNonNull(component);
    return SwingUtilities.convertPoint(string, 0, 0, viewport.getView()).y;
  }

  @Nullable
  private JComponent findDeepestComponent() {
    JComponent component = (JComponent) SwingUtilities.getDeepestComponentAt(viewport, 0, 0);
    return component;
  }

}
