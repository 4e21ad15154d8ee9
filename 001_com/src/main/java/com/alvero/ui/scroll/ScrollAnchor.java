package com.alvero.ui.scroll;

import com.alvero.ui.SwingUtils;
import com.alvero.util2.Checks;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Remembers where an anchor component is in a viewport and scrolls back to it */
public final class ScrollAnchor {
  @NotNull private final JViewport viewport;
  @Nullable private JComponent anchor;
  /** offset of the anchor's top from the viewport's top, negative when the anchor starts above it */
  private int anchorTop;
  /** visible height of the anchor */
  private int anchorHeight;

  public ScrollAnchor(@NotNull JScrollPane scroller, @Nullable JComponent anchor) {
    // The viewport is read once; a viewport later set on the scroll pane is not followed.
    this(scroller.getViewport(), anchor);
  }

  public ScrollAnchor(@NotNull JViewport port, @Nullable JComponent anchor) {
    this.viewport = port;
    setAnchor(anchor);
  }

  public ScrollAnchor(@NotNull JViewport port) {
    this.viewport = port;
    // Uses the deepest component at the viewport's top-left corner.
    setAnchor(findDefaultAnchor());
  }

  /** remember anchor coords in port to scroll to it when required */
  public final void setAnchor(@Nullable JComponent anchor) {
    this.anchor = anchor;

    if (anchor == null) return;

    Rectangle visibleRect = anchor.getVisibleRect();
    // An anchor with no visible part is replaced by the component at the viewport's top-left
    // corner.
    if (visibleRect.height == 0) {
      setAnchor(findDefaultAnchor());
      return;
    }

    // Measured in viewport coordinates, so the value is the distance from the visible top rather
    // than a scroll position.
    Point anchorTop = SwingUtilities.convertPoint(this.anchor, 0, 0, this.viewport);

    this.anchorTop = anchorTop.y; // negative when the anchor starts above the viewport
    this.anchorHeight = visibleRect.height;
  }

  /** scroll so that the anchor is where it was when remembered */
  public final void scrollToAnchor() {
    if (anchor == null) return;

    // the anchor may no longer be inside the viewport
    if (!SwingUtilities.isDescendingFrom(anchor, viewport)) return;

    SwingUtils.ensureValid(anchor);

    // Largest view y the viewport can show; it is negative when the view is shorter than the
    // viewport.
    int maxAvailableScroll = viewport.getView().getHeight() - viewport.getHeight();

    int newAbsolutePos;
    // Example: anchor now 200 high with 50 visible before gives offset 150, so its bottom 50
    // pixels land at the viewport top.
    if (anchorTop < 0) { // anchor started above the viewport: keep its visible bottom part in view
      int valid = anchor.getHeight();
      int anchorHeight = Math.min(this.anchorHeight, valid);

      int offset = valid - anchorHeight;
      newAbsolutePos = Math.min(getAnchorOffset() + offset, maxAvailableScroll);

    } else { // keep the anchor at its previous distance from the viewport top
      // Example: anchorTop 80 with the anchor at view y 1000 gives position 920, kept within 0 and
      // maxAvailableScroll.
      int clampedTop = Math.min(anchorTop, viewport.getHeight());
      int offset = getAnchorOffset() - clampedTop;
      newAbsolutePos = Math.min(Math.max(0, offset), maxAvailableScroll);
    }

    Point point = viewport.getViewPosition();
    point.y = newAbsolutePos;
    viewport.setViewPosition(point);
  }

  private int getAnchorOffset() {
    // scrollToAnchor returns early on null, so this is only reached with an anchor set.
    if (anchor == null) Checks.fail();

    // Anchor top in view coordinates, which is the view position that puts the anchor at the
    // viewport top.
    Point point = SwingUtilities.convertPoint(anchor, 0, 0, viewport.getView());
    return point.y;
  }

  @Nullable
  private JComponent findDefaultAnchor() {
    // Null when nothing is at that point; a component there that is not a JComponent makes the
    // cast throw ClassCastException.
    return (JComponent)SwingUtilities.getDeepestComponentAt(viewport, 0, 0);
  }
}
