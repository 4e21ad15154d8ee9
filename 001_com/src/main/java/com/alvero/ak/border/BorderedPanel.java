/*
 * A Swing component that paints a rounded box, optionally outlined, with a triangular arrow on one
 * side and a blurred drop shadow, and hosts one child inside its padded interior. Property setters
 * call markDirty, which raises the layout and shadow flags and revalidates. updateLayout then
 * lazily rebuilds innerBounds, contentArea, borderShape and shadowShape from the current size;
 * getPreferredSize, doLayout and paintComponent all call it. paintComponent rebuilds the shadow
 * bitmap only when it is dirty, then paints shadow, background fill and border in that order.
 * layoutAround places the panel beside an anchor inside an OverlayPane and adds it to that pane if
 * needed; detach removes it.
 */
package com.alvero.ak.border;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.Dimens;
import com.alvero.ui.ImageUtils;
import com.alvero.ui.ImagingLibFallback;
import com.alvero.ui.frame.OverlayPane;
import com.alvero.support.Utils;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BorderedPanel<T extends JComponent> extends JComponent {

  @NotNull public static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
  @NotNull public static final Insets DEFAULT_INSETS = new Insets(5, 5, 5, 5);

  /**
   * Besides being a named arc size, this value is also the initial shadowSize.
   */
  public static final int DEFAULT_ARC = 8;

  /**
   * Total shadow spread: layout insets the box by shadowSize / 2 on the top and left and by the
   * remainder on the bottom and right, so 9 gives 4 and 5.
   */
  private int shadowSize = DEFAULT_ARC;
  /**
   * Used as both arc width and arc height of the rounded rectangle; 0 gives square corners.
   */
  private int arcRadius = 0;

  /**
   * When non-null, layout and preferred size reserve a 1-pixel margin on every side for the
   * outline.
   */
  @Nullable private Color borderColor;

  /** Cached horizontal blur kernel for box shadow */
  @Nullable private ConvolveOp horizontalBlur;

  /** Cached vertical blur kernel for box shadow */
  @Nullable private ConvolveOp verticalBlur;

  /** A component in the payload area */
  @Nullable private T content;

  /** Space between the content and the border */
  @NotNull private Insets padding = NO_INSETS;

  /**
   * The side on which the tooltip is located relative to the target widget. 'None' means that
   * tooltip won't have an arrow.
   */
  @NotNull private Side arrowSide = Side.BOTTOM;

  /** Arrow position along its side as a fraction (0..1) of the panel size */
  private double arrowPosition = 0.5;

  /** The size of arrow along its edge */
  private int arrowWidth = Dimens.scaled(1.0);

  /** The size of arrow perpendicular to its edge */
  private int arrowHeight = Dimens.scaled(1.0);

  //
  // layout results
  //

  /** Payload content area */
  @NotNull private Area contentArea = new Area();

  /** Shape drawn as the border; null if there is no border color */
  @Nullable private Area borderShape;

  /** Shape that is used to build shadow; equals to contentArea if there is no arrow */
  @Nullable private Area shadowShape;

  /** Payload content bounds */
  @NotNull private Rectangle innerBounds = new Rectangle();

  /** Preblurred bitmap of a box shadow */
  @Nullable private BufferedImage shadowImage;

  //
  // painting switches
  //

  private boolean layoutDirty = true;
  /**
   * updateShadow clears this flag, but it returns early without clearing it when there is no
   * shadow or the imaging fallback has failed.
   */
  private boolean shadowDirty = true;
  /**
   * With EXTERIOR, contains() reports hits only inside contentArea.
   */
  @NotNull private AreaMode areaMode = AreaMode.EXTERIOR;

  public BorderedPanel() {
    setBackground(Theme.tooltipTheme.background);
    // Enabling mouse events lets the panel receive mouse events inside its shape even when no
    // listeners are attached.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public BorderedPanel(@Nullable T content) {
    this();
    setContent(content);
  }

  //
  // positioning
  //

  public final void layoutAround(@NotNull final OverlayPane pane, @NotNull final PopupModel popup) {
    // Validating first makes getPreferredSize reflect the content's current layout before the
    // position is computed.
    validate();
    final Rectangle bounds = new Rectangle();
    final Dimension size = getPreferredSize();

    final int x = computeX(pane, popup, size);
    final int y = computeY(pane, popup, size);
    bounds.setBounds(x, y, size.width, size.height);

    // repaint both new AND old bounds
    final Container parent = getParent();
    // The old bounds are captured before setBounds so that the area the panel is leaving can also
    // be repainted.
    final Rectangle oldBounds = getBounds();
    setBounds(bounds);

    if (parent == pane) {
      pane.validate();
      pane.repaint(oldBounds.union(bounds));
    } else {
      // The panel is not yet a child of this pane: it is added, and the previous parent, if any,
      // repaints the old area in its own coordinates.
      pane.addModal(this);

      if (parent != null) {
        parent.validate();
        parent.repaint(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
      }
      pane.validate();
      pane.repaint(bounds);
    }
  }

  /**
   * CornerPlacement first tries to the left of the anchor and falls back to the right when the
   * popup is not visible and the anchor lies at or before the left result plus the width. Example:
   * anchor.x 50, width 100, value 10 gives max(-60, 0) = 0; 50 <= 100, so the right side is used:
   * min(60, paneWidth - 100). With anchor.x 300 the left result 190 stays. CenterPlacement does
   * the reverse, starting on the right.
   */
  private int computeX(
      @NotNull final OverlayPane pane,
      @NotNull final PopupModel popup,
      @NotNull final Dimension size) {
    final PopupModel.Placement placement = popup.getPlacement();
    final Point anchor = pane.convertPoint(popup.getComponent(), popup.getAnchor());

    if (placement instanceof PopupModel.CornerPlacement) {
      final int xa = computeXBefore(popup, anchor, size);
      if (!popup.isVisible() && anchor.x <= xa + size.width) {
        return computeXAfter(pane, popup, anchor, size);
      }
      return xa;
    }
    if (placement instanceof PopupModel.CenterPlacement) {
      final int xb = computeXAfter(pane, popup, anchor, size);
      if (!popup.isVisible() && anchor.x >= xb) {
        return computeXBefore(popup, anchor, size);
      }
      return xb;
    }
    // Any placement type other than the two handled above ends here.
    throw new UnsupportedOsException(placement);
  }

  /**
   * Vertical counterpart of computeX. DefaultMode tries above the anchor and PointerMode tries
   * below; here the fallback is gated on popup.isEnabled() rather than isVisible().
   */
  private int computeY(
      @NotNull final OverlayPane pane,
      @NotNull final PopupModel popup,
      @NotNull final Dimension size) {
    final PopupModel.Mode mode = popup.getMode();
    final Point anchor = pane.convertPoint(popup.getComponent(), popup.getAnchor());

    if (mode instanceof PopupModel.DefaultMode) {
      final int ya = computeYAbove(popup, anchor, size);
      if (!popup.isEnabled() && anchor.y <= ya + size.height) {
        return computeYBelow(pane, popup, anchor, size);
      }
      return ya;
    }
    if (mode instanceof PopupModel.PointerMode) {
      final int yb = computeYBelow(pane, popup, anchor, size);
      if (!popup.isEnabled() && anchor.y >= yb) {
        return computeYAbove(popup, anchor, size);
      }
      return yb;
    }
    throw new UnsupportedOsException(mode);
  }

  /**
   * Only the left pane edge is enforced: the result is clamped to 0.
   */
  private int computeXBefore(
      @NotNull final PopupModel popup,
      @NotNull final Point anchor,
      @NotNull final Dimension size) {
    final PopupModel.Placement placement = popup.getPlacement();
    final int x0 = anchor.x - size.width - placement.value;
    return Math.max(x0, 0);
  }

  /**
   * Only the right pane edge is enforced, so the result is negative when the panel is wider than
   * the pane.
   */
  private int computeXAfter(
      @NotNull final OverlayPane pane,
      @NotNull final PopupModel popup,
      @NotNull final Point anchor,
      @NotNull final Dimension size) {
    final PopupModel.Placement placement = popup.getPlacement();
    final int x0 = anchor.x + placement.value;
    final int x1 = pane.getWidth() - size.width;
    return Math.min(x0, x1);
  }

  private int computeYAbove(
      @NotNull final PopupModel popup,
      @NotNull final Point anchor,
      @NotNull final Dimension size) {
    final int y0 = anchor.y - size.height - popup.getMode().value;
    return Math.max(y0, 0);
  }

  private int computeYBelow(
      @NotNull final OverlayPane pane,
      @NotNull final PopupModel popup,
      @NotNull final Point anchor,
      @NotNull final Dimension size) {
    final int y0 = anchor.y + popup.getMode().value;
    final int y1 = pane.getHeight() - size.height;
    return Math.min(y0, y1);
  }

  public void detach() {
    // The parent is assumed to be an OverlayPane; calling this on a panel that is not attached
    // does nothing.
    final OverlayPane pane = (OverlayPane) getParent();
    if (pane == null) {
      return;
    }
    // The bounds are read before removal so the vacated area can be repainted.
    final Rectangle bounds = getBounds();
    pane.remove(this);
    pane.repaint(bounds);
  }

  /**
   * Both caches are invalidated together, and revalidate() leads to a later doLayout on this
   * panel.
   */
  private void markDirty() {
    layoutDirty = true;
    shadowDirty = true;
    revalidate();
  }

  //
  // Bean properties
  //

  @NotNull
  public final T getContent() {
    // A missing content is reported through Checks.fail before the field is returned.
    if (content == null) {
      Checks.fail();
    }
    return content;
  }

  /**
   * The previous child is removed before the new one is added, so the panel holds at most one
   * content child; passing null just removes it.
   */
  public final void setContent(@Nullable final T content) {
    if (this.content != null) {
      remove(this.content);
    }
    this.content = content;
    if (this.content != null) {
      add(this.content);
    }
    markDirty();
  }

  public final int getShadowInset() {
    // Matches the leading inset that updateLayout uses; integer division gives 4 for a size of 9.
    return shadowSize / 2;
  }

  /**
   * Negative sizes are reported through Checks.fail. An unchanged value returns early so nothing
   * is recomputed. The cached blur ops are dropped because their kernels depend on shadowSize, and
   * the bitmap is released at 0 because shadow painting is skipped then.
   */
  public final void setShadowSize(final int shadowSize) {
    if (shadowSize < 0) {
      Checks.fail();
    }
    if (this.shadowSize == shadowSize) {
      return;
    }
    this.shadowSize = shadowSize;
    horizontalBlur = null;
    verticalBlur = null;
    if (this.shadowSize == 0) {
      shadowImage = null;
    }
    markDirty();
  }

  public final void setArcRadius(final int arcRadius) {
    if (arcRadius < 0) {
      Checks.fail();
    }
    if (this.arcRadius == arcRadius) {
      return;
    }
    this.arcRadius = arcRadius;
    markDirty();
  }

  @Nullable
  public final Color getBorderColor() {
    return borderColor;
  }

  /**
   * Always marks dirty, even for the same color: turning the border on or off adds or removes the
   * 1-pixel margin, which changes the preferred size and all shapes.
   */
  public void setBorderColor(@Nullable final Color borderColor) {
    this.borderColor = borderColor;
    markDirty();
  }

  //
  // Area mode
  //

  public final void setAreaMode(@NotNull final AreaMode areaMode) {
    // No markDirty here: only contains() reads this field, and it affects neither layout nor
    // painting.
    this.areaMode = areaMode;
  }

  /**
   * INTERIOR_AND_EXTERIOR reports no point as inside, so the panel is never a mouse target.
   * EXTERIOR hits only inside the rounded box plus its arrow, so the shadow margin and cut-off
   * corners fall through to what lies beneath.
   */
  @Override
  public boolean contains(final int x, final int y) {
    if (areaMode == AreaMode.INTERIOR_AND_EXTERIOR) {
      return false;
    }
    if (areaMode == AreaMode.EXTERIOR) {
      return contentArea.contains(x, y);
    }
    throw new UnsupportedOsException(areaMode);
  }

  //
  // Padding
  //

  public final void setPadding(@NotNull final Insets padding) {
    // Equal insets return early; otherwise the given Insets object itself is kept as the padding.
    if (this.padding.equals(padding)) {
      return;
    }
    this.padding = padding;
    markDirty();
  }

  //
  // Arrow
  //

  public final int getArrowCenterX() {
    if (arrowSide == Side.TOP || arrowSide == Side.BOTTOM) {
      int arrowX = (int) (getWidth() * arrowPosition - arrowWidth / 2);
      return arrowX + arrowWidth / 2;
    }
    throw new UnsupportedOsException(arrowSide);
  }

  @NotNull
  public final Side getArrowSide() {
    return arrowSide;
  }

  /**
   * This overload sets the arrow side; Side.NONE removes the arrow and the space reserved for it.
   */
  public final void setAreaMode(@NotNull final Side arrowSide) {
    if (this.arrowSide == arrowSide) {
      return;
    }
    this.arrowSide = arrowSide;
    markDirty();
  }

  public final void setArrowPosition(final double arrowPosition) {
    // The negated comparisons also reject NaN, which fails both >= 0.0 and <= 1.0.
    if (!(arrowPosition >= 0.0)) {
      Checks.fail();
    }
    if (!(arrowPosition <= 1.0)) {
      Checks.fail();
    }
    if (this.arrowPosition == arrowPosition) {
      return;
    }
    this.arrowPosition = arrowPosition;
    markDirty();
  }

  public final int getArrowWidth() {
    return arrowWidth;
  }

  public final void setArrowWidth(final int arrowWidth) {
    if (arrowWidth < 0) {
      Checks.fail();
    }
    if (this.arrowWidth == arrowWidth) {
      return;
    }
    this.arrowWidth = arrowWidth;
    markDirty();
  }

  public final void setArrowHeight(final int arrowHeight) {
    if (arrowHeight < 0) {
      Checks.fail();
    }
    if (this.arrowHeight == arrowHeight) {
      return;
    }
    this.arrowHeight = arrowHeight;
    markDirty();
  }

  //
  // layout
  //

  @Override
  public void doLayout() {
    // The content fills innerBounds shrunk by the padding. Example: innerBounds (5,5,110,30) with
    // padding 5 on every side gives child bounds (10,10,100,20).
    updateLayout();
    if (content != null) {
      content.setBounds(
          innerBounds.x + padding.left,
          innerBounds.y + padding.top,
          innerBounds.width - padding.left - padding.right,
          innerBounds.height - padding.top - padding.bottom);
    }
  }

  @Override
  public void reshape(final int x, final int y, final int w, final int h) {
    // This must be computed before super.reshape, which changes getWidth() and getHeight(). A pure
    // move keeps the cached shapes, since they are all relative to the panel.
    final boolean sizeChanged = w != getWidth() || h != getHeight();
    super.reshape(x, y, w, h);
    if (sizeChanged) {
      markDirty();
    }
  }

  @Override
  public Dimension getMinimumSize() {
    // Layouts are not allowed to shrink the panel below its content-driven size.
    return getPreferredSize();
  }

  @Override
  public Dimension getPreferredSize() {
    updateLayout();
    final Dimension innerSize =
        content != null ? content.getPreferredSize() : new Dimension(0, 0);

    // Add border sizes as margin
    final Insets margin =
        getBorderColor() != null ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);

    // Adds the full shadow spread, 1 pixel per side for a border, and the padding to the content's
    // preferred size.
    innerSize.width += shadowSize + margin.left + margin.right + padding.left + padding.right;
    innerSize.height += shadowSize + margin.top + margin.bottom + padding.top + padding.bottom;

    // Only the axis across the arrow's edge grows. Example: content 100x20, shadow 8, border,
    // padding 5 and a BOTTOM arrow of height 6 give 120 x 46.
    if (arrowSide != Side.NONE) {
      if (arrowSide == Side.TOP || arrowSide == Side.BOTTOM) {
        innerSize.height += arrowHeight;
      } else if (arrowSide == Side.LEFT || arrowSide == Side.RIGHT) {
        innerSize.width += arrowHeight;
      } else {
        throw new UnsupportedOsException(arrowSide);
      }
    }
    return innerSize;
  }

  @NotNull
  private Area createRoundRect(@NotNull final Rectangle bounds, final boolean border) {
    // Add border sizes as margin
    final Insets margin =
        (getBorderColor() != null) ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);

    final int dx = border ? 1 : 0;
    final int dy = border ? 1 : 0;

    return new Area(
        new RoundRectangle2D.Double(
            bounds.x - margin.left,
            bounds.y - margin.top,
            bounds.width + margin.left + margin.right - dx,
            bounds.height + margin.top + margin.bottom - dy,
            arcRadius,
            arcRadius));
  }

  @NotNull
  private Area createArrow(int dy) {
    final int width = getWidth();
    final int height = getHeight();
    Polygon p;
    if (arrowSide == Side.TOP) {
      p =
          new Polygon(
              new int[] {arrowWidth / 2, arrowWidth, 0},
              new int[] {dy, arrowHeight, arrowHeight},
              3);

      int arrowX = (int) (width * arrowPosition - arrowWidth / 2);
      // Example: width 200, position 0.98, arrowWidth 10 and innerBounds x 5, width 110 give 191,
      // clamped to 5 + 110 - 10 = 105.
      arrowX = Math.min(Math.max(arrowX, innerBounds.x), innerBounds.x + innerBounds.width - arrowWidth);

      // The tip sits at the shadow inset, and the base lies arrowHeight below it.
      p.translate(arrowX, shadowSize / 2);
    } else if (arrowSide == Side.LEFT) {
      p =
          new Polygon(
              new int[] {dy, arrowHeight, arrowHeight},
              new int[] {arrowWidth / 2, 0, arrowWidth},
              3);

      int arrowY = (int) (height * arrowPosition - arrowWidth / 2);
      arrowY =
          Math.min(Math.max(arrowY, innerBounds.y), innerBounds.y + innerBounds.height - arrowWidth);

      p.translate(shadowSize / 2, arrowY);
    } else if (arrowSide == Side.BOTTOM) {
      p =
          new Polygon(
              new int[] {0, arrowWidth, arrowWidth / 2},
              new int[] {0, 0, arrowHeight + dy},
              3);

      int arrowX = (int) (width * arrowPosition - arrowWidth / 2);
      arrowX = Math.min(Math.max(arrowX, innerBounds.x), innerBounds.x + innerBounds.width - arrowWidth);

      // The base is placed on the last row of innerBounds, so the triangle overlaps the box edge
      // instead of leaving a gap.
      p.translate(arrowX, innerBounds.y + innerBounds.height - 1);
    } else if (arrowSide == Side.RIGHT) {
      p =
          new Polygon(
              new int[] {0, arrowHeight + dy, 0},
              new int[] {0, arrowWidth / 2, arrowWidth},
              3);

      int arrowY = (int) (height * arrowPosition - arrowWidth / 2);
      arrowY =
          Math.min(Math.max(arrowY, innerBounds.y), innerBounds.y + innerBounds.height - arrowWidth);

      p.translate(innerBounds.x + innerBounds.width, arrowY);
    } else {
      throw new UnsupportedOsException(arrowSide);
    }
    return new Area(p);
  }

  //
  // rendering
  //

  private void updateLayout() {
    // Returns at once while the cached shapes still match the current size and properties.
    if (!layoutDirty) {
      return;
    }

    final int width = getWidth();
    final int height = getHeight();
    final boolean border = getBorderColor() != null;
    final Insets margin = border ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);

    // In each case the leading edges are inset by shadowSize / 2 plus the border margin, the size
    // loses the full shadowSize plus both margins, and arrowHeight is reserved on the arrow's
    // side. Example: 120x46, shadow 8, border and a BOTTOM arrow of height 6 give (5,5,110,30).
    if (arrowSide == Side.NONE) {
      innerBounds = new Rectangle(
          shadowSize / 2 + margin.left,
          shadowSize / 2 + margin.top,
          width - shadowSize - margin.left - margin.right,
          height - shadowSize - margin.top - margin.bottom);
    } else if (arrowSide == Side.TOP) {
      innerBounds = new Rectangle(
          shadowSize / 2 + margin.left,
          shadowSize / 2 + arrowHeight + margin.top,
          width - shadowSize - margin.left - margin.right,
          height - arrowHeight - shadowSize - margin.top - margin.bottom);
    } else if (arrowSide == Side.LEFT) {
      innerBounds = new Rectangle(
          shadowSize / 2 + arrowHeight + margin.left,
          shadowSize / 2 + margin.top,
          width - arrowHeight - shadowSize - margin.left - margin.right,
          height - shadowSize - margin.top - margin.bottom);
    } else if (arrowSide == Side.BOTTOM) {
      innerBounds = new Rectangle(
          shadowSize / 2 + margin.left,
          shadowSize / 2 + margin.top,
          width - shadowSize - margin.left - margin.right,
          height - arrowHeight - shadowSize - margin.top - margin.bottom);
    } else if (arrowSide == Side.RIGHT) {
      innerBounds = new Rectangle(
          shadowSize / 2 + margin.left,
          shadowSize / 2 + margin.top,
          width - arrowHeight - shadowSize - margin.left - margin.right,
          height - shadowSize - margin.top - margin.bottom);
    } else {
      throw new UnsupportedOsException(arrowSide);
    }

    // The same arrow area is merged into both the fill and the border shapes; Area.add changes
    // only the receiving area.
    final Area arrow = arrowSide != Side.NONE ? createArrow(0) : null;
    contentArea = createRoundRect(innerBounds, false);
    if (arrow != null) {
      contentArea.add(arrow);
    }

    if (border) {
      borderShape = createRoundRect(innerBounds, true);
      if (arrow != null) {
        // noinspection ConstantConditions
        borderShape.add(arrow);
      }
    } else {
      borderShape = null;
    }

    // The shadow gets its own shape whose arrow tip reaches 2 pixels further out. Without an arrow
    // it is the very same object as contentArea.
    if (shadowSize > 0) {
      if (arrowSide != Side.NONE) {
        shadowShape = createRoundRect(innerBounds, false);
        int dy = arrowSide == Side.TOP || arrowSide == Side.LEFT ? -2 : 2;
        shadowShape.add(createArrow(dy));
      } else {
        shadowShape = contentArea;
      }
    } else {
      shadowShape = null;
    }

    // Cleared only after every shape is rebuilt, so an unsupported side leaves the layout dirty.
    layoutDirty = false;
  }

  @NotNull
  private ConvolveOp getHorizontalBlur() {
    if (horizontalBlur == null) {
      horizontalBlur = new ConvolveOp(SwingUtils2.createGaussianKernel(shadowSize, true));
    }
    return horizontalBlur;
  }

  @NotNull
  private ConvolveOp getVerticalBlur() {
    if (verticalBlur == null) {
      verticalBlur = new ConvolveOp(SwingUtils2.createGaussianKernel(shadowSize, false));
    }
    return verticalBlur;
  }

  private void updateShadow() {
    if (!shadowDirty) {
      return;
    }

    if (shadowSize == 0) {
      return;
    }

    if (ImagingLibFallback.isFailed()) {
      return;
    }

    if (shadowShape == null) {
      Checks.fail();
    }

    // The canvas adds 4 * shadowSize in each dimension, since the shape is drawn offset by 1.5 *
    // shadowSize and the blur spreads beyond it.
    final int width = getWidth() + 4 * shadowSize;
    final int height = getHeight() + 4 * shadowSize;

    // The bitmap is reused unless it is missing, too small in either dimension, or more than 100
    // pixels too large in either. Example: a 120x46 panel with shadow 8 needs 152x78; a 200x100
    // bitmap is kept, a 260x100 one is replaced.
    if (shadowImage == null || !(shadowImage.getWidth() >= width && shadowImage.getHeight() >= height) || shadowImage.getWidth() > width + 100 || shadowImage.getHeight() > height + 100) {
      shadowImage = ImageUtils.createCompatibleImage(width, height);
    } else {
      Utils.noOp();
    }

    final GraphicsContext gc = new GraphicsContext(shadowImage.createGraphics());

    try {
      final int shadowWidth = shadowImage.getWidth();
      final int shadowHeight = shadowImage.getHeight();

      // A reused bitmap still holds the previous shadow, so it is cleared to a fully transparent
      // color first.
      gc.setBackground(new Color(0, true));
      gc.clearRect(0, 0, shadowWidth, shadowHeight);

      gc.enableAntialiasing();
      gc.setColor(Theme.tooltipTheme.shadowColor);
      gc.translate(shadowSize * 1.5d, shadowSize * 1.5d);
      gc.fill(shadowShape);
      gc.translate(-shadowSize * 1.5d, -shadowSize * 1.5d);

      // blur horizontally, then vertically
      try {
        // ConvolveOp cannot filter an image into itself, so the horizontal pass writes to a new
        // image and the vertical pass writes back into shadowImage.
        final BufferedImage blurredImage = getHorizontalBlur().filter(shadowImage, null);
        if (blurredImage == null) {
          Checks.fail();
        }
        getVerticalBlur().filter(blurredImage, shadowImage); // write to instance image
      } catch (ImagingOpException e) {
        // While ImagingLibFallback.isFailed() is true, both updateShadow and paintShadow skip all
        // shadow work.
        ImagingLibFallback.reportFailure(e);
      }
    } finally {
      gc.dispose();
    }

    // Cleared even after a caught imaging failure, so the blur is not retried until the next
    // markDirty.
    shadowDirty = false;
  }

  private void paintShadow(@NotNull final Graphics2D g) {
    if (shadowSize == 0) {
      return;
    }
    if (ImagingLibFallback.isFailed()) {
      return;
    }
    if (shadowImage == null) {
      Checks.fail();
    }

    final int dx = 0;
    final int dy = 0;

    // the shadow was rendered at an offset of 1.5 * shadowSize inside the image
    final int sx = (int) (shadowSize * 1.5d);
    final int sy = (int) (shadowSize * 1.5d);
    final int width = getWidth();
    final int height = getHeight();

    // Copies a panel-sized window starting at (1.5s, 1.5s) to the panel origin, which undoes the
    // offset used when the shape was filled. Source and destination are the same size, so no
    // scaling occurs. With a shadow of 8 the window starts at 12.
    g.drawImage(
        shadowImage,
        dx, dy, dx + width - 1, dy + height - 1,
        sx, sy, sx + width - 1, sy + height - 1,
        null);
  }

  @Override
  protected void paintComponent(@NotNull final Graphics g) {
    // Layout must come first because updateShadow fills shadowShape. The shadow is then painted
    // beneath the background, and the border is drawn on top, each pass in its own wrapped
    // context.
    updateLayout();
    updateShadow();
    paintShadow((Graphics2D) g);
    try (GraphicsContext gc = GraphicsContext.wrap(g)) {
      paintBackground(gc);
    }
    try (GraphicsContext gc = GraphicsContext.wrap(g)) {
      paintBorder(gc);
    }
  }

  private void paintBackground(@NotNull final GraphicsContext g) {
    g.setColor(getBackground());
    g.enableAntialiasing();
    g.fill(contentArea);
  }

  /**
   * A border color and a border shape are expected to exist together; any mismatch is reported
   * through Checks.fail.
   */
  private void paintBorder(@NotNull final GraphicsContext g) {
    final Color borderColor = getBorderColor();
    if (borderColor == null) {
      if (borderShape != null) {
        Checks.fail();
      }
      return;
    }

    if (borderShape == null) {
      Checks.fail();
    }
    g.setColor(borderColor);
    g.enableAntialiasing();
    g.draw(borderShape);
  }


  /**
   * Hit-testing modes read by contains(), which handles both constants.
   */
  public enum AreaMode {
    INTERIOR_AND_EXTERIOR,
    EXTERIOR,
    ;
  }
}
