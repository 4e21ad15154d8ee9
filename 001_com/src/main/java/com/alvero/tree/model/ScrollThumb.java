/*
 * Draws and drives a vertical scroll thumb on the right edge of a JLayer. It maps between a scroll
 * offset in content pixels, from 0 to content height minus layer height, and the thumb's pixel
 * position. setValue is the only place that recomputes visibility, thumb length and the
 * value-to-pixel ratio. handleMouse turns a press on the thumb into a drag and a press elsewhere
 * in the track into a jump. Neither moves anything directly: both publish a value through
 * valueObservable, and the owner feeds the value back into setValue.
 */
package com.alvero.tree.model;

import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.rx.ValueSubject;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.core.Observable;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayer;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A minimalist vertical scrollbar with no up/down buttons.
 */
public final class ScrollThumb {
    private final @NotNull JLayer<?> layer;
    private final @NotNull NodeTree<?> view;

    private boolean visible;
    /**
     * Carries requested offsets from clicks and drags; myValue changes only through setValue.
     */
    private final @NotNull ValueSubject<Integer> valueSubject = ValueSubject.of(0);
    private int myValue;
    private double ratio;
    private int thumbLength;
    private @Nullable Area thumbArea;
    /**
     * Non-null from a press on the thumb until the next button-1 release, and keeps the hover
     * style while set.
     */
    private @Nullable Point dragStart;
    private int dragStartValue;
    private @NotNull ScrollBarStyle.ThumbStyle thumbStyle = ScrollBarStyle.DEFAULT.getThumbStyle(false);

    public ScrollThumb(@NotNull JLayer<?> layer, @NotNull NodeTree<?> view) {
        this.layer = layer;
        this.view = view;
    }

    public @NotNull Observable<Integer> valueObservable() {
        return valueSubject;
    }

    public int getValue() {
        return myValue;
    }

    public int getMaxValue() {
        return Math.max(0, getViewHeight() - getLayerHeight());
    }

    public boolean isVisible() {
        return visible;
    }

    public void setValue(int value) {
        var viewHeight = getViewHeight();
        var layerHeight = getLayerHeight();
        var wasVisible = visible;
        // Shown only when content is taller than the layer. When hidden, the value and length keep
        // their old values and only the disappearance is repainted.
        visible = layerHeight < viewHeight;
        if (!visible) {
            if (wasVisible) repaint();
            return;
        }
        var prev = myValue;
        myValue = value;
        var prevLength = thumbLength;
        // Thumb length is the layer height scaled by the visible fraction. A 200 px layer over 800
        // px content gives 200 * 0.25 = 50 px, clamped between the style minimum and the layer
        // height.
        var unscaled = MathUtils.roundToInt(layerHeight * ((double) layerHeight / viewHeight));
        var newLength = Math.min(Math.max(unscaled, ScrollBarStyle.DEFAULT.minThumbLength), layerHeight);
        setThumbLength(newLength);
        // Thumb pixels per value unit. In the example, maxValue is 600 and (200 - 50) / 600 =
        // 0.25, so value 300 puts the thumb at y 75. maxValue is positive here because visibility
        // required content taller than the layer.
        ratio = (layerHeight - thumbLength) / (double) getMaxValue();
        if (prev != value || prevLength != newLength) repaint();
    }

    private int toPixels(int value) {
        return MathUtils.roundToInt(value * ratio);
    }

    private int toValue(int value) {
        return MathUtils.roundToInt(value / ratio);
    }

    private int getViewHeight() {
        return view.contentHeight();
    }

    private int getLayerHeight() {
        return layer.getHeight();
    }

    public int getThumbY() {
        return MathUtils.clamp(toPixels(myValue), 0, getViewHeight() - thumbLength);
    }

    private void setThumbLength(int value) {
        if (value != thumbLength) {
            thumbLength = value;
            rebuildArea();
        }
    }

    private void rebuildArea() {
        var x = thumbStyle.getInset();
        var size = thumbStyle.getThickness();
        var rect = new Rectangle2D.Double(x, size / 2, size, thumbLength - size);
        var oval0 = new Ellipse2D.Double(x, 0, size, size);
        var oval1 = new Ellipse2D.Double(x, thumbLength - size, size, size);
        thumbArea = new Area(rect);
        thumbArea.add(new Area(oval0));
        thumbArea.add(new Area(oval1));
    }

    private void updateThumbStyle(boolean hover) {
        var newStyle = ScrollBarStyle.DEFAULT.getThumbStyle(hover || isDragging());
        // Compares by reference and rebuilds only when the style object changes. While dragging,
        // the hover style stays even if the pointer leaves the track.
        if (newStyle != thumbStyle) {
            thumbStyle = newStyle;
            rebuildArea();
            repaint();
        }
    }

    public boolean isInTrack(int x) {
        return visible && getTrackX() <= x;
    }

    public boolean isOverThumb(int x, int y) {
        var thumbY = getThumbY();
        return isInTrack(x) && thumbY <= y && y < thumbY + thumbLength;
    }

    private int getTrackX() {
        return layer.getWidth() - thumbStyle.getTrackWidth();
    }

    private boolean isDragging() {
        return dragStart != null;
    }

    private void repaint() {
        var max = ScrollBarStyle.DEFAULT.getMaxWidth();
        layer.repaint(layer.getWidth() - max, 0, max, layer.getHeight());
    }

    public void paint(@NotNull Graphics g_) {
        if (!isVisible()) return;
        try (var g = GraphicsContext.wrap(g_.create())
                .setDisposeOnClose(true)
                .setAntialiasing(true)) {
            g.setColor(thumbStyle.getColor());
            g.translate(getTrackX(), getThumbY());
            g.fill(thumbArea);
        }
    }

    public void handleMouse(@NotNull MouseEvent e) {
        updateThumbStyle(isInTrack(e.getX()));

        if (MOUSE_PRESSED == e.getID() && BUTTON1 == e.getButton()) {
            handlePress(e);
        } else if (MOUSE_RELEASED == e.getID() && BUTTON1 == e.getButton()) {
            handleRelease();
        } else if (MOUSE_DRAGGED == e.getID()) {
            handleDrag(e);
        }
    }

    private void handlePress(@NotNull MouseEvent e) {
        var point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), layer);
        if (!isInTrack(point.x)) return;
        e.consume();
        if (isOverThumb(point.x, point.y)) {
            dragStartValue = myValue;
            dragStart = point;
        } else {
            // Centers the thumb on the pointer. A click at y 100 with a 50 px thumb asks for thumb
            // y 75, which toValue turns into offset 300 at ratio 0.25.
            var centeredThumbY = point.y - thumbLength / 2;
            var clamped = MathUtils.clamp(centeredThumbY, 0, getLayerHeight() - thumbLength);
            valueSubject.update(toValue(clamped));
        }
    }

    private void handleRelease() {
        dragStart = null;
    }

    private void handleDrag(@NotNull MouseEvent e) {
        var dragStart = this.dragStart;
        if (dragStart == null) return;
        e.consume();
        var p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), layer);
        // Moves relative to the press: the dragged pixel distance, in value units, is added to the
        // value at press time, so the thumb does not jump under the pointer.
        var value = MathUtils.clamp(dragStartValue + toValue(p.y - dragStart.y), 0, getMaxValue());
        valueSubject.update(value);
    }
}
