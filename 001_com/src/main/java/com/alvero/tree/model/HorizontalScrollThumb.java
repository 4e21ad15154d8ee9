/*
 * Draws and drives a scroll thumb along the bottom of a column's viewport inside a JLayer, without
 * being a component itself. setValue derives visibility, thumb width and the pixel ratio from the
 * column's content and viewport widths, and paint fills the cached shape at the matching offset.
 * handleMouse updates the hover style and turns presses and drags into values published on
 * getValueObservable(). The stored value changes only when setValue is called again.
 */
package com.alvero.tree.model;

import com.alvero.rx.ValueSubject;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.core.Observable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayer;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Horizontal scroll bar thumb painted over the viewport of a column.
 */
public final class HorizontalScrollThumb {

    @NotNull
    private final JLayer<?> layer;
    @NotNull
    private final TreeBuilder<?> item;
    private boolean visible;
    @NotNull
    private final ValueSubject<Integer> valueSubject = ValueSubject.of(0);
    /** The current scroll value. */
    private int myValue;
    /** Thumb pixels per value unit. */
    private double ratio;
    /** The width of the thumb, from the minimum length up to the visible length. */
    private int thumbWidth;
    /** The outline of the thumb. */
    @Nullable
    private Area shape;

    // Dragging -------------------------------------------------------------------------------

    /** Value at the start of this drag gesture. */
    private int dragStartValue;
    /** Point at the start of this drag gesture. */
    @Nullable
    private Point dragStart;
    @NotNull
    private ScrollBarStyle.State style = ScrollBarStyle.DEFAULT.stateFor(false);

    public HorizontalScrollThumb(final @NotNull JLayer<?> layer, final @NotNull TreeBuilder<?> item) {
        this.layer = layer;
        this.item = item;
    }

    public @NotNull Observable<Integer> getValueObservable() {
        return valueSubject;
    }

    public int getValue() {
        return myValue;
    }

    public int getMaxValue() { return getTravel(); }

    /** Content width beyond the visible width, never negative. */
    public int getTravel() {
        // For example, 800 px of content in a 200 px viewport gives 600, and content that fits
        // gives 0.
        return Math.max(0, getTotalLength() - getVisibleLength());
    }

    public boolean isVisible() {
        return visible;
    }

    public void setValue(final int value) {
        final int total = getTotalLength();
        final int visible = getVisibleLength();
        final boolean wasVisible = this.visible;
        // The thumb is hidden for filled alignments or when the content fits. When hidden, the
        // value is not stored, and a repaint happens only to erase a thumb that was visible
        // before.
        this.visible = !item.getAlignment().isFilled() && visible < total;
        if (!this.visible) {
            if (wasVisible) {
                repaint();
            }
            return;
        }

        final int oldValue = myValue;
        myValue = value;
        final int oldThumbWidth = thumbWidth; // previous length of the thumb
        // The thumb takes the visible fraction of the viewport, kept between the style's minimum
        // length and the viewport width. For example, visible 200 and total 800 give 0.25 and a 50
        // px thumb.
        final double visiblePart = (double) visible / (double) total;
        int thumbSize = MathUtils.roundToInt((double) visible * visiblePart);
        thumbSize = Math.max(thumbSize, ScrollBarStyle.DEFAULT.minThumbLength);
        thumbSize = Math.min(thumbSize, visible);
        setThumbWidth(thumbSize);
        // This is pixels of thumb movement per value unit: (200 - 50) / 600 = 0.25. getTravel() is
        // positive here because visible < total.
        ratio = (double) (visible - thumbWidth) / (double) getTravel();

        if (oldValue != value || oldThumbWidth != thumbSize) {
            repaint();
        }
    }

    private int toPixels(final int value) {
        return MathUtils.roundToInt(value * ratio);
    }

    private int toValue(final int pixels) {
        return MathUtils.roundToInt(pixels / ratio);
    }

    private int getTotalLength() {
        return item.getContentWidth();
    }

    private int getVisibleLength() {
        return item.getViewportWidth();
    }

    public int getThumbOffset() {
        // The clamp keeps the thumb inside the viewport. In the example, value 600 maps to 150 px,
        // which is 200 - 50.
        return MathUtils.clamp(toPixels(myValue), 0, getVisibleLength() - thumbWidth);
    }

    private void setThumbWidth(final int value) {
        if (value != thumbWidth) {
            thumbWidth = value;
            rebuildShape();
        }
    }

    private void rebuildShape() {
        final int x1 = style.getTop();
        final double h = style.getThickness();
        // The capsule is built at the origin: a bar of length thumbWidth - h between two circles
        // of diameter h, with its top at style.getTop(). paint translates it into place.
        shape = new Area(new Rectangle2D.Double(h / 2.0, x1, thumbWidth - h, h));
        final Shape oval1 = new Ellipse2D.Double(0, x1, h, h);
        shape.add(new Area(oval1));
        final Shape oval2 = new Ellipse2D.Double(thumbWidth - h, x1, h, h);
        shape.add(new Area(oval2));
    }

    private void updateStyle(final boolean hover) {
        // Dragging keeps the hover state while the pointer is off the bar. The shape is rebuilt
        // because it reads the state's top and thickness.
        final ScrollBarStyle.State changed = ScrollBarStyle.DEFAULT.stateFor(hover || isDragging());
        if (changed != style) {
            style = changed;
            rebuildShape();
            repaint();
        }
    }

    public boolean containsPoint(final @NotNull Point point) {
        final int x = getX2();
        // Any y at or below getTop() counts, with x inside the viewport's horizontal span, and
        // only while the thumb is visible.
        return visible && (getTop() <= point.y) && (x <= point.x) && (point.x < x + getWidth());
    }

    public boolean isOnThumb(final @NotNull Point point) {
        final int thumbOffset = getThumbOffset();
        final int x2 = point.x - getX2();
        return containsPoint(point) && (thumbOffset <= x2) && (x2 < thumbOffset + thumbWidth);
    }

    private int getX2() {
        return item.getViewport().getX();
    }

    private int getWidth() {
        return item.getViewportWidth();
    }

    private int getTop() {
        return layer.getHeight() - style.getBottom();
    }

    private boolean isDragging() {
        return dragStart != null;
    }

    private void repaint() {
        final int bh = ScrollBarStyle.DEFAULT.getBarHeight();
        layer.repaint(getX2(), layer.getHeight() - bh, getWidth(), bh);
    }

    public void paint(final @NotNull Graphics g) {
        if (!isVisible()) {
            return;
        }
        // The Graphics copy is disposed on close, so the translation and colour never reach the
        // caller's Graphics.
        try (final GraphicsContext ctx = GraphicsContext.wrap(g.create())
                .setDisposeOnClose(true)
                .setAntialiasing(true)
        ) {
            ctx.setColor(style.getColor());
            ctx.translate(getX2() + getThumbOffset(), getTop());
            ctx.fill(shape);
        }
    }

    public void handleMouse(final MouseEvent e) {
        // The style is refreshed on every event. Presses and releases count only for the left
        // button, while drags are handled whatever the button once a drag has started.
        updateStyle(containsPoint(toLocal(e)));
        if (MouseEvent.MOUSE_PRESSED == e.getID() && MouseEvent.BUTTON1 == e.getButton()) {
            handlePress(e);
        } else if (MouseEvent.MOUSE_RELEASED == e.getID() && MouseEvent.BUTTON1 == e.getButton()) {
            handleRelease();
        } else if (MouseEvent.MOUSE_DRAGGED == e.getID()) {
            handleDrag(e);
        }
    }

    private @NotNull Point toLocal(final @NotNull MouseEvent event) {
        Point point = event.getPoint();
        final Component c = event.getComponent();
        if (c != layer) {
            point = SwingUtilities.convertPoint(c, point, layer);
        }
        return point;
    }

    private void handlePress(final @NotNull MouseEvent event) {
        final Point point = toLocal(event);
        if (!containsPoint(point)) {
            return;
        }
        event.consume();
        if (isOnThumb(point)) {
            dragStartValue = myValue;
            dragStart = point;
        } else {
            final int offset = item.getViewport().getX();
            final int mouse = point.x - offset;
            // A press on the track centres the thumb under the pointer. For example, with a 50 px
            // thumb and ratio 0.25, pointer 120 gives 95, clamped to 0..150, and value 95 / 0.25 =
            // 380.
            final int thumb = MathUtils.clamp(mouse - thumbWidth / 2, 0, getVisibleLength() - thumbWidth);
            valueSubject.update(toValue(thumb));
        }
    }

    private void handleRelease() {
        dragStart = null;
    }

    private void handleDrag(final @NotNull MouseEvent event) {
        if (dragStart == null) {
            return; // wasn't pressed here
        }
        event.consume();

        final Point point = toLocal(event);
        final int delta = point.x - dragStart.x;
        // The drag is measured from its start point rather than accumulated per event. Moving 20
        // px right at ratio 0.25 adds 80 to dragStartValue, clamped to 0..travel.
        final int neu = MathUtils.clamp(dragStartValue + toValue(delta), 0, getTravel());
        valueSubject.update(neu);
    }
}
