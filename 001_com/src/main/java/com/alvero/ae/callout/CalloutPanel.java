/*
 * Draws a rounded bubble with an optional one-pixel border, a triangular arrow on one edge and a
 * blurred drop shadow, and lays one content component inside it. The setters store a value and
 * call markLayoutDirty, which flags the shapes and the shadow image for rebuilding. updateBounds
 * later recomputes the body rectangle and the fill, border and shadow areas from the current size,
 * and paintComponent renders the shadow into a cached image before painting shadow, body and
 * border in that order. getPreferredSize adds room for shadow, border, padding and arrow around
 * the content's preferred size. attachTo uses that size to place the panel beside an anchor inside
 * a ContainerHost, and contains limits mouse hits according to HitMode.
 */
package com.alvero.ae.callout;

import com.alvero.ui.DisplayUtil;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ImageUtil;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.popup.ContainerHost;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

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
import java.awt.image.Kernel;

import javax.swing.JComponent;

public class CalloutPanel<T extends JComponent> extends JComponent
{
//---------------------------------------------------------------------------------------------------------------------
// Public fields
//---------------------------------------------------------------------------------------------------------------------

    @NotNull
    public static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
    @NotNull
    public static final Insets DEFAULT_INSETS = new Insets(5, 5, 5, 5);
    /**
     * Initial shadowSize: the body sits shadowSize/2 = 4 pixels in from the left and top edges,
     * and 8 pixels in total are reserved on each axis.
     */
    public static final int DEFAULT_SHADOW_SIZE = 8;

//---------------------------------------------------------------------------------------------------------------------
// Private fields
//---------------------------------------------------------------------------------------------------------------------

    private int shadowSize = DEFAULT_SHADOW_SIZE;
    private int cornerRadius = 0;
    @Nullable
    private Color borderColor;
    /**
     * Separable blur passes built from shadowSize on first use; setShadowSize clears both fields
     * so they are rebuilt with the new kernel size.
     */
    @Nullable
    private ConvolveOp blurX;
    @Nullable
    private ConvolveOp blurY;
    @Nullable
    private T content;
    @NotNull
    private Insets padding = EMPTY_INSETS;
    @NotNull
    private ArrowSide arrowSide = ArrowSide.BOTTOM;
    /**
     * Fraction along the arrow's edge, from 0 to 1, at which the arrow centre is aimed; 0.5
     * centres it.
     */
    private double arrowPosition = 0.5;
    private int arrowWidth = DpiScale.scale(1.0);
    private int arrowHeight = DpiScale.scale(1.0);
    /**
     * Body fill area in local coordinates, made of the rounded rectangle plus the arrow triangle;
     * contains also tests points against it.
     */
    @NotNull
    private Area bodyShape = new Area();
    /**
     * Non-null exactly when a border colour is set, as of the last updateBounds; drawBorder checks
     * this pairing.
     */
    @Nullable
    private Area borderShape;
    /**
     * Null when shadowSize is 0; without an arrow it is the very same Area object as bodyShape.
     */
    @Nullable
    private Area shadowShape;
    /**
     * Rectangle inside the border in which the content is laid out after padding is subtracted.
     */
    @NotNull
    private Rectangle bodyBounds = new Rectangle();
    /**
     * Cached blurred shadow, larger than the component; it is reused across paints until the shape
     * or the size changes.
     */
    @Nullable
    private BufferedImage shadowImage;
    /**
     * Both flags are set by markLayoutDirty; updateBounds clears layoutDirty and renderShadow
     * clears shadowDirty, so the shadow is re-rendered only after the shapes change.
     */
    private boolean layoutDirty = true;
    private boolean shadowDirty = true;
    @NotNull
    private HitMode hitMode = HitMode.EXTERIOR;

//---------------------------------------------------------------------------------------------------------------------
// Constructor
//---------------------------------------------------------------------------------------------------------------------

    public CalloutPanel()
    {
        //noinspection ConstantConditions
        setBackground(ThemeColors.toolTipColors.background);
        // Enabling mouse and motion events makes the panel a mouse target even without listeners,
        // so contains decides which points it captures.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

//---------------------------------------------------------------------------------------------------------------------

    public CalloutPanel(@Nullable T content)
    {
        // this() runs first, so the background and event mask are set before the content is added
        // and the layout is marked dirty.
        this();
        setContent(content);
    }

//---------------------------------------------------------------------------------------------------------------------
// Public methods
//---------------------------------------------------------------------------------------------------------------------

    public final void attachTo(@NotNull ContainerHost parent, @NotNull PopupState state)
    {
        // Validating first brings the content's preferred size up to date before getPreferredSize
        // measures it.
        validate();
        Rectangle updated = new Rectangle();
        Dimension size = getPreferredSize();
        int x = computeX(parent, state, size);
        int y = computeY(parent, state, size);
        updated.setBounds(x, y, size.width, size.height);
        // The old parent and bounds are read before setBounds, so the area the panel leaves can
        // still be repainted.
        Container originalParent = getParent();
        Rectangle original = getBounds();
        setBounds(updated);
        // When re-attached to the same host, a single repaint of the union of the old and new
        // rectangles covers both the vacated area and the new one.
        if (originalParent == parent)
        {
            parent.validate();
            parent.repaint(original.union(updated));
        }
        else
        {
            // The old parent repaints the old bounds in its own coordinates, while the host
            // repaints only the new rectangle.
            parent.addPopup(this);
            if (originalParent != null)
            {
                originalParent.validate();
                originalParent.repaint(original.x, original.y, original.width, original.height);
            }
            parent.validate();
            parent.repaint(updated);
        }
    }

//---------------------------------------------------------------------------------------------------------------------

    private int computeX(@NotNull ContainerHost parent, @NotNull PopupState state, @NotNull Dimension size)
    {
        // Horizontal side comes from the placement type; the anchor is first converted from the
        // owner's coordinates into the host's.
        PopupState.Placement placement = state.getPlacement();
        Point anchor = parent.convertToLocal(state.getOwner(), state.getAnchor());
        if (placement instanceof PopupState.StartPlacement)
        {
            // Example: anchor.x=50, width=100, offset=4 gives fit=max(-54,0)=0. Since 50 <= 0+100
            // the clamped panel would cover the anchor, so when isVisible is false it moves after
            // the anchor instead.
            int fit = minXBeforeAnchor(state, anchor, size);
            return !state.isVisible() && anchor.x <= fit + size.width
                ? maxXAfterAnchor(parent, state, anchor, size)
                : fit;
        }
        if (placement instanceof PopupState.EndPlacement)
        {
            // Example: host width 300, panel width 100, anchor.x=280, offset=4 gives
            // fit=min(284,200)=200. Since 280 >= 200, when isVisible is false it moves before the
            // anchor to max(280-100-4,0)=176.
            int fit = maxXAfterAnchor(parent, state, anchor, size);
            return !state.isVisible() && anchor.x >= fit
                ? minXBeforeAnchor(state, anchor, size)
                : fit;
        }
        // Only the two placement types are handled; any other placement throws.
        throw new UnexpectedValueException(placement);
    }

//---------------------------------------------------------------------------------------------------------------------

    private int computeY(@NotNull ContainerHost parent, @NotNull PopupState state, @NotNull Dimension size)
    {
        // Mirrors computeX vertically: a DashedHighlight goes above the anchor and an
        // OutlineHighlight below, and the flip is gated by isEnabled instead of isVisible.
        PopupState.Highlight highlight = state.getHighlight();
        Point anchor = parent.convertToLocal(state.getOwner(), state.getAnchor());
        if (highlight instanceof PopupState.DashedHighlight)
        {
            int fit = minYAboveAnchor(state, anchor, size);
            return !state.isEnabled() && anchor.y <= fit + size.height
                ? maxYBelowAnchor(parent, state, anchor, size)
                : fit;
        }
        if (highlight instanceof PopupState.OutlineHighlight)
        {
            int fit = maxYBelowAnchor(parent, state, anchor, size);
            return !state.isEnabled() && anchor.y >= fit
                ? minYAboveAnchor(state, anchor, size)
                : fit;
        }
        throw new UnexpectedValueException(highlight);
    }

//---------------------------------------------------------------------------------------------------------------------

    private int minXBeforeAnchor(@NotNull PopupState state, @NotNull Point anchor, @NotNull Dimension size)
    {
        // Puts the right edge offset pixels left of the anchor, clamped so x is never negative.
        return Math.max(anchor.x - size.width - state.getPlacement().offset, 0);
    }

//---------------------------------------------------------------------------------------------------------------------

    private int maxXAfterAnchor(
        @NotNull ContainerHost parent,
        @NotNull PopupState state,
        @NotNull Point anchor,
        @NotNull Dimension size)
    {
        // Starts offset pixels right of the anchor, clamped so the right edge stays within the
        // host's width.
        return Math.min(anchor.x + state.getPlacement().offset, parent.getWidth() - size.width);
    }

//---------------------------------------------------------------------------------------------------------------------

    private int minYAboveAnchor(@NotNull PopupState state, @NotNull Point anchor, @NotNull Dimension size)
    {
        // Same as minXBeforeAnchor on the y axis, using the highlight's color field as the gap.
        return Math.max(anchor.y - size.height - state.getHighlight().color, 0);
    }

//---------------------------------------------------------------------------------------------------------------------

    private int maxYBelowAnchor(
        @NotNull ContainerHost parent,
        @NotNull PopupState state,
        @NotNull Point anchor,
        @NotNull Dimension size)
    {
        // Same as maxXAfterAnchor on the y axis, clamped to the host's height.
        return Math.min(anchor.y + state.getHighlight().color, parent.getHeight() - size.height);
    }

//---------------------------------------------------------------------------------------------------------------------

    public void detach()
    {
        // Assumes any parent is a ContainerHost; a detached panel returns without doing anything.
        ContainerHost parent = (ContainerHost)getParent();
        if (parent == null)
            return;
        Rectangle bounds = getBounds();
        parent.remove(this);
        parent.repaint(bounds);
    }

//---------------------------------------------------------------------------------------------------------------------
// Private methods
//---------------------------------------------------------------------------------------------------------------------

    private void markLayoutDirty()
    {
        // revalidate queues a new layout pass, so doLayout runs updateBounds again with both flags
        // set.
        layoutDirty = true;
        shadowDirty = true;
        revalidate();
    }

//---------------------------------------------------------------------------------------------------------------------
// Utilities
//---------------------------------------------------------------------------------------------------------------------

    @NotNull
    public final T getContent()
    {
        return Preconditions2.requireNonNull(content);
    }

//---------------------------------------------------------------------------------------------------------------------

    public final void setContent(@Nullable T content)
    {
        // The previous content is removed before the new one is added, so the panel holds at most
        // one child; passing null just clears it.
        if (this.content != null)
            remove(this.content);
        this.content = content;
        if (this.content != null)
            add(this.content);
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    public final int getShadowInset()
    {
        // Half the shadow size, rounded down: 8 gives 4 and 7 gives 3, matching the left and top
        // margin that updateBounds leaves before the body.
        return shadowSize / 2;
    }

//---------------------------------------------------------------------------------------------------------------------

    public final void setShadowSize(int shadowSize)
    {
        Preconditions2.requireNonNegative(shadowSize);
        if (this.shadowSize == shadowSize)
            return;
        this.shadowSize = shadowSize;
        // The cached blur kernels depend on shadowSize, so they are dropped here.
        blurX = null;
        blurY = null;
        // With size 0, renderShadow and drawShadow both return early, so the image is no longer
        // needed.
        if (this.shadowSize == 0)
        {
            shadowImage = null;
        }
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    public final void setCornerRadius(int cornerRadius)
    {
        Preconditions2.requireNonNegative(cornerRadius);
        if (this.cornerRadius == cornerRadius)
            return;
        this.cornerRadius = cornerRadius;
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    @Nullable
    public final Color getBorderColor()
    {
        return borderColor;
    }

//---------------------------------------------------------------------------------------------------------------------

    public void setBorderColor(@Nullable Color borderColor)
    {
        // Marks layout dirty, since the border adds one pixel per side to the size and changes the
        // shapes.
        this.borderColor = borderColor;
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    public final void setHitMode(@NotNull HitMode hitMode)
    {
        this.hitMode = hitMode;
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean contains(int x, int y)
    {
        // INTERIOR_AND_EXTERIOR never reports a hit. EXTERIOR counts only points inside the
        // rounded body and arrow, so the shadow margin and cut corners are not hits. bodyShape
        // reflects the last updateBounds.
        if (hitMode == HitMode.INTERIOR_AND_EXTERIOR)
            return false;
        if (hitMode == HitMode.EXTERIOR)
            return bodyShape.contains(x, y);
        throw new UnexpectedValueException(hitMode);
    }

//---------------------------------------------------------------------------------------------------------------------

    public final void setPadding(@NotNull Insets padding)
    {
        // Compared by value through Insets.equals, so passing equal insets again does not trigger
        // relayout.
        if (this.padding.equals(padding))
            return;
        this.padding = padding;
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    /**
     * Gets the position at which the center of the arrow lies. Valid only if {@link ArrowSide} is {@code TOP} or
     * {@code BOTTOM}.
     */
    public final int getArrowCenter()
    {
        // Throws for LEFT, RIGHT and NONE. The result is not clamped to the body the way
        // createArrowArea clamps the drawn arrow.
        if (arrowSide != ArrowSide.TOP && arrowSide != ArrowSide.BOTTOM)
            throw new UnexpectedValueException(arrowSide);
        // arrowWidth / 2 is integer division. Example: width 200, position 0.5, arrowWidth 10
        // gives left=(int)(100-5)=95, so the centre is 100.
        int left = (int)(getWidth() * arrowPosition - arrowWidth / 2);
        return left + arrowWidth / 2;
    }

//---------------------------------------------------------------------------------------------------------------------

    @NotNull
    public final ArrowSide getArrowSide()
    {
        return Preconditions2.requireNonNull(arrowSide);
    }

//---------------------------------------------------------------------------------------------------------------------

    public final void setArrowSide(@NotNull ArrowSide arrowSide)
    {
        if (this.arrowSide == arrowSide)
            return;
        this.arrowSide = arrowSide;
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    /**
     * Sets the relative position of the arrow center along the respective edge -- 0 for left (or top) corner and 1
     * for right (or bottom).
     */
    public final void setArrowPosition(double arrowPosition)
    {
        // Positions outside [0, 1] are rejected before the equality check.
        Preconditions2.requireTrue(arrowPosition >= 0);
        Preconditions2.requireTrue(arrowPosition <= 1);
        if (this.arrowPosition == arrowPosition)
            return;
        this.arrowPosition = arrowPosition;
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    public final int getArrowWidth()
    {
        return arrowWidth;
    }

//---------------------------------------------------------------------------------------------------------------------

    public final void setArrowWidth(int arrowWidth)
    {
        Preconditions2.requireNonNegative(arrowWidth);
        if (this.arrowWidth == arrowWidth)
            return;
        this.arrowWidth = arrowWidth;
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    public final void setArrowHeight(int arrowHeight)
    {
        Preconditions2.requireNonNegative(arrowHeight);
        if (this.arrowHeight == arrowHeight)
            return;
        this.arrowHeight = arrowHeight;
        markLayoutDirty();
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public void doLayout()
    {
        // Shapes are refreshed first, so bodyBounds matches the current size before the content is
        // placed.
        updateBounds();
        if (content != null)
        {
            // Example: bodyBounds (5,5,110,50) with padding 5 on each side gives content bounds
            // (10,10,100,40).
            content.setBounds(
                bodyBounds.x + padding.left, bodyBounds.y + padding.top,
                bodyBounds.width - padding.left - padding.right, bodyBounds.height - padding.top - padding.bottom);
        }
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public void reshape(int x, int y, int width, int height)
    {
        // Shapes are in local coordinates, so a pure move keeps them; only a change of width or
        // height marks them dirty.
        boolean resized = width != getWidth() || height != getHeight();
        super.reshape(x, y, width, height);
        if (resized)
        {
            markLayoutDirty();
        }
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so layouts that honour minimum sizes never shrink the bubble
        // below its content.
        return getPreferredSize();
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public Dimension getPreferredSize()
    {
        // Size is computed from the content rather than from bodyBounds; updateBounds only
        // refreshes the shapes as a side effect.
        updateBounds();
        Dimension result = content != null ? content.getPreferredSize() : new Dimension(0, 0);
        Insets border = getBorderColor() != null ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);
        // Example: content 100x40, shadow 8, border set, padding 5 gives width 100+8+2+10=120 and
        // height 40+8+2+10=60, plus arrowHeight on the arrow's axis.
        result.width += shadowSize + border.left + border.right + padding.left + padding.right;
        result.height += shadowSize + border.top + border.bottom + padding.top + padding.bottom;
        // Arrow space is added only across the edge that carries the arrow: TOP and BOTTOM add
        // height, LEFT and RIGHT add width.
        if (arrowSide == ArrowSide.NONE)
        {
            // adding nothing in this case
        }
        else if (arrowSide == ArrowSide.LEFT || arrowSide == ArrowSide.RIGHT)
        {
            result.width += arrowHeight;
        }
        else if (arrowSide == ArrowSide.TOP || arrowSide == ArrowSide.BOTTOM)
        {
            result.height += arrowHeight;
        }
        else
        {
            throw new UnexpectedValueException(arrowSide);
        }
        return result;
    }

//---------------------------------------------------------------------------------------------------------------------

    @NotNull
    private Area createRoundedArea(@NotNull Rectangle bodyBounds, boolean forBorder)
    {
        // The rectangle grows outward by the one-pixel border on each side, so the fill also
        // covers the border ring.
        Insets borderWidth = getBorderColor() != null ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);
        // The border variant is one pixel narrower and shorter. Example: bodyBounds (5,5,110,50)
        // with a border gives fill (4,4,112,52) and border outline (4,4,111,51).
        int inset = forBorder ? 1 : 0;
        return new Area(
            new RoundRectangle2D.Double(
                bodyBounds.x - borderWidth.left,
                bodyBounds.y - borderWidth.top,
                bodyBounds.width + borderWidth.left + borderWidth.right - inset,
                bodyBounds.height + borderWidth.top + borderWidth.bottom - inset,
                cornerRadius,
                cornerRadius));
    }

//---------------------------------------------------------------------------------------------------------------------

    @NotNull
    private Area createArrowArea(int arrowHeightAddition)
    {
        int width = getWidth();
        int height = getHeight();
        Polygon poly;
        // Each triangle is built with its base at the origin and then translated;
        // arrowHeightAddition moves only the tip, and negative values push TOP and LEFT tips
        // further out.
        if (arrowSide == ArrowSide.TOP)
        {
            poly = new Polygon(
                new int[] {arrowWidth / 2, arrowWidth, 0},
                new int[] {arrowHeightAddition, arrowHeight, arrowHeight},
                3);
            // x is clamped so the base stays on the body edge. Example: width 120, arrowWidth 10,
            // body x 5 and width 110 gives 55 at position 0.5, while position 1.0 gives 115,
            // clamped to 105. The base row is shadowSize/2 + arrowHeight, the top of the body
            // including its border.
            poly.translate(
                Math.min(Math.max((int)(width * arrowPosition - arrowWidth / 2), bodyBounds.x),
                    bodyBounds.x + bodyBounds.width - arrowWidth),
                shadowSize / 2);
        }
        else if (arrowSide == ArrowSide.LEFT)
        {
            // Same as TOP with the axes swapped; the vertical position is clamped to the body's
            // height range.
            poly = new Polygon(
                new int[] {arrowHeightAddition, arrowHeight, arrowHeight},
                new int[] {arrowWidth / 2, 0, arrowWidth},
                3);
            int y = Math.min(Math.max((int)(height * arrowPosition - arrowWidth / 2), bodyBounds.y),
                bodyBounds.y + bodyBounds.height - arrowWidth);
            poly.translate(shadowSize / 2, y);
        }
        else if (arrowSide == ArrowSide.BOTTOM)
        {
            // The base sits one pixel above the body's bottom edge, so the union with the rounded
            // body has no seam between them.
            poly = new Polygon(
                new int[] {0, arrowWidth, arrowWidth / 2},
                new int[] {0, 0, arrowHeight + arrowHeightAddition},
                3);
            poly.translate(
                Math.min(Math.max((int)(width * arrowPosition - arrowWidth / 2), bodyBounds.x),
                    bodyBounds.x + bodyBounds.width - arrowWidth),
                bodyBounds.y + bodyBounds.height - 1);
        }
        else if (arrowSide == ArrowSide.RIGHT)
        {
            // The base starts exactly at the body's right edge, and the tip extends arrowHeight
            // plus the addition to the right.
            poly = new Polygon(
                new int[] {0, arrowHeight + arrowHeightAddition, 0},
                new int[] {0, arrowWidth / 2, arrowWidth},
                3);
            int y = Math.min(Math.max((int)(height * arrowPosition - arrowWidth / 2), bodyBounds.y),
                bodyBounds.y + bodyBounds.height - arrowWidth);
            poly.translate(bodyBounds.x + bodyBounds.width, y);
        }
        else
        {
            throw new UnexpectedValueException(arrowSide);
        }
        return new Area(poly);
    }

//---------------------------------------------------------------------------------------------------------------------

    private void updateBounds()
    {
        // Does nothing until markLayoutDirty runs, so repeated calls from paint, layout and
        // getPreferredSize are cheap.
        if (!layoutDirty)
            return;
        int width = getWidth();
        int height = getHeight();
        boolean isBorder = getBorderColor() != null;
        Insets border = isBorder ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);
        // The body is inset by shadowSize/2 on the left and top and by shadowSize in total per
        // axis, by the border on each side, and by arrowHeight on the arrow side. Example: 120x70,
        // shadow 8, border, BOTTOM arrow 10 gives (5,5,110,50).
        if (arrowSide == ArrowSide.NONE)
        {
            bodyBounds = new Rectangle(
                shadowSize / 2 + border.left,
                shadowSize / 2 + border.top,
                width - shadowSize - border.left - border.right,
                height - shadowSize - border.top - border.bottom);
        }
        else if (arrowSide == ArrowSide.TOP)
        {
            bodyBounds = new Rectangle(
                shadowSize / 2 + border.left,
                shadowSize / 2 + arrowHeight + border.top,
                width - shadowSize - border.left - border.right,
                height - arrowHeight - shadowSize - border.top - border.bottom);
        }
        else if (arrowSide == ArrowSide.LEFT)
        {
            bodyBounds = new Rectangle(
                shadowSize / 2 + arrowHeight + border.left,
                shadowSize / 2 + border.top,
                width - arrowHeight - shadowSize - border.left - border.right,
                height - shadowSize - border.top - border.bottom);
        }
        else if (arrowSide == ArrowSide.BOTTOM)
        {
            bodyBounds = new Rectangle(
                shadowSize / 2 + border.left,
                shadowSize / 2 + border.top,
                width - shadowSize - border.left - border.right,
                height - arrowHeight - shadowSize - border.top - border.bottom);
        }
        else if (arrowSide == ArrowSide.RIGHT)
        {
            bodyBounds = new Rectangle(
                shadowSize / 2 + border.left,
                shadowSize / 2 + border.top,
                width - arrowHeight - shadowSize - border.left - border.right,
                height - shadowSize - border.top - border.bottom);
        }
        else
        {
            throw new UnexpectedValueException(arrowSide);
        }
        // createArrowArea reads bodyBounds, so it must run after the rectangle above has been
        // assigned.
        Area arrowShape = arrowSide != ArrowSide.NONE ? createArrowArea(0) : null;
        bodyShape = createRoundedArea(bodyBounds, false);
        if (arrowShape != null)
            bodyShape.add(arrowShape);
        // The border outline includes the arrow, so the stroke follows the arrow's sides as well
        // as the rounded body.
        if (isBorder)
        {
            borderShape = createRoundedArea(bodyBounds, true);
            if (arrowShape != null)
                borderShape.add(arrowShape);
        }
        else
        {
            borderShape = null;
        }
        // The shadow uses a separate area with the arrow tip pushed 2 pixels outward: -2 for TOP
        // and LEFT tips, whose tip coordinate points away from the body when lowered, and +2 for
        // BOTTOM and RIGHT.
        if (shadowSize > 0)
        {
            if (arrowSide != ArrowSide.NONE)
            {
                shadowShape = createRoundedArea(bodyBounds, false);
                // Stretch the arrow tip outwards by two pixels for the shadow
                int heightAddition = arrowSide == ArrowSide.TOP || arrowSide == ArrowSide.LEFT ? -2 : 2;
                shadowShape.add(createArrowArea(heightAddition));
            }
            else
            {
                // The shared reference is only filled while rendering and never modified, so
                // aliasing bodyShape is harmless.
                shadowShape = bodyShape;
            }
        }
        else
        {
            shadowShape = null;
        }
        // shadowDirty is left set, so the next paint re-renders the shadow for these shapes.
        layoutDirty = false;
    }

//---------------------------------------------------------------------------------------------------------------------

    @NotNull
    private ConvolveOp getHorizontalBlur()
    {
        // Built once per shadow size; the boolean argument is the only difference from
        // getVerticalBlur's kernel.
        if (blurX == null)
        {
            Kernel kernel = SwingUtils2.createGaussianKernel(shadowSize, true);
            blurX = new ConvolveOp(kernel);
        }
        return Preconditions2.requireNonNull(blurX);
    }

//---------------------------------------------------------------------------------------------------------------------

    @NotNull
    private ConvolveOp getVerticalBlur()
    {
        if (blurY == null)
        {
            Kernel kernel = SwingUtils2.createGaussianKernel(shadowSize, false);
            blurY = new ConvolveOp(kernel);
        }
        return Preconditions2.requireNonNull(blurY);
    }

//---------------------------------------------------------------------------------------------------------------------

    private void renderShadow()
    {
        // When shadows are suppressed, shadowDirty stays set, so the shadow is rendered once
        // suppression ends.
        if (!shadowDirty || shadowSize == 0)
            return;

        if (DisplayUtil.isShadowSuppressed())
            return;

        Preconditions2.requireNonNull(shadowShape);

        // Margin of four times the shadow size around the component. Example: 120x70 with shadow 8
        // needs 152x102.
        int maxShadowSize = shadowSize * 4;
        int width = getWidth() + maxShadowSize;
        int height = getHeight() + maxShadowSize;
        // An image is reused if it is at least the needed size and no more than 100 pixels larger
        // on either axis; a 200x102 image is kept for 152x102, while a 260-wide one is replaced.
        if (shadowImage == null || shadowImage.getWidth() < width || shadowImage.getHeight() < height ||
            shadowImage.getWidth() > width + 100 || shadowImage.getHeight() > height + 100)
        {
            shadowImage = ImageUtil.createImage(width, height);
        }
        else
        {
            Utils.noOp();
        }

        RestoringGraphics2D imageGraphics = new RestoringGraphics2D(shadowImage.createGraphics());
        try
        {
            // A fully transparent colour wipes the whole reused image, including any area beyond
            // the current needed size.
            imageGraphics.setBackground(new Color(0, true));
            imageGraphics.clearRect(0, 0, shadowImage.getWidth(), shadowImage.getHeight());
            imageGraphics.enableAntialiasing();

            //noinspection ConstantConditions
            imageGraphics.setColor(ThemeColors.toolTipColors.shadow);
            // The shape is drawn 1.5*shadowSize pixels in (12 for size 8), so the blur can spread
            // left and up without hitting the image edge.
            imageGraphics.translate(shadowSize * 1.5, shadowSize * 1.5);
            imageGraphics.fill(shadowShape);
            imageGraphics.translate(-shadowSize * 1.5, -shadowSize * 1.5);

            // Apply the blur operators
            try
            {
                // Two one-dimensional passes: horizontal into a new image, then vertical back into
                // shadowImage.
                BufferedImage blurredShadowImage =
                    Preconditions2.requireNonNull(getHorizontalBlur().filter(shadowImage, null));
                getVerticalBlur().filter(blurredShadowImage, shadowImage);
            }
            catch (ImagingOpException e)
            {
                // A failed blur is logged and not rethrown; shadowDirty is still cleared below, so
                // it is not retried on every paint.
                DisplayUtil.logException(e);
            }
        }
        finally
        {
            imageGraphics.dispose();
        }
        shadowDirty = false;
    }

//---------------------------------------------------------------------------------------------------------------------

    private void drawShadow(@NotNull Graphics2D g2)
    {
        // Mirrors renderShadow's early exits, so shadowImage is only required when renderShadow
        // has produced it.
        if (shadowSize == 0)
            return;

        if (DisplayUtil.isShadowSuppressed())
            return;

        Preconditions2.requireNonNull(shadowImage);

        // Same offset used while rendering; reading from it cancels the shift, so the shadow lands
        // under the body's local coordinates.
        int shiftX = (int)(shadowSize * 1.5);
        int shiftY = (int)(shadowSize * 1.5);
        int width = getWidth();
        int height = getHeight();
        // A one-to-one copy of a component-sized window of the image; blur outside the component's
        // bounds is not drawn, which is why the body leaves a shadow margin.
        g2.drawImage(
            shadowImage,
            0, 0, 0 + width - 1, 0 + height - 1,
            shiftX, shiftY, shiftX + width - 1, shiftY + height - 1,
            null);
    }

//---------------------------------------------------------------------------------------------------------------------
// Component overrides
//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void paintComponent(@NotNull Graphics baseGraphics)
    {
        // Order matters: shapes first, then the cached shadow, then shadow, body and border
        // painted bottom to top. The content child is painted afterwards, over the body.
        updateBounds();
        renderShadow();

        drawShadow((Graphics2D)baseGraphics);
        // Body fill and border each get their own wrapper, closed at the end of their try block.
        try (RestoringGraphics2D g = RestoringGraphics2D.wrap(baseGraphics))
        {
            fillBody(g);
        }

        try (RestoringGraphics2D g = RestoringGraphics2D.wrap(baseGraphics))
        {
            drawBorder(g);
        }
    }

//---------------------------------------------------------------------------------------------------------------------

    private void fillBody(@NotNull RestoringGraphics2D g)
    {
        // Fills with the component background, which is the theme's tooltip background unless
        // changed.
        g.setColor(getBackground());
        g.enableAntialiasing();
        g.fill(bodyShape);
    }

//---------------------------------------------------------------------------------------------------------------------

    private void drawBorder(@NotNull RestoringGraphics2D g)
    {
        Color borderColor = getBorderColor();
        // updateBounds sets borderShape together with the border colour, and paintComponent calls
        // it first, so the shape and the colour are null or non-null together here.
        if (borderColor == null)
        {
            Preconditions2.requireNull(borderShape);
            return;
        }
        Preconditions2.requireNonNull(borderShape);
        g.setColor(borderColor);
        g.enableAntialiasing();
        g.draw(borderShape);
    }

//---------------------------------------------------------------------------------------------------------------------
// Nested types
//---------------------------------------------------------------------------------------------------------------------

    public enum HitMode
    {
        /**
         * contains returns false for every point in this mode.
         */
        INTERIOR_AND_EXTERIOR,
        /**
         * Only points inside bodyShape count as hits in this mode; this is the default.
         */
        EXTERIOR,
    }
}
