/*
 * Turns mouse events on a component into a time range held in one selection model and a hover
 * selection held in another. A left press fixes an anchor time: the far end of the current range
 * if the press is within a few pixels of one of its ends, otherwise the press time. A drag
 * stretches the range from that anchor to the pointer, and the release disables the range model.
 * While a drag is in a viewport edge zone, a timer keeps extending the range and scrolling, about
 * 30 times a second. Subclasses supply the pixel-to-time mapping, the edge zones and the
 * scrolling.
 */
package com.alvero.ui.telemetry.chart.interaction;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.timeline.ScaleFactor;
import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.ae.aq.timeline.TimeModel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class AbstractRangeDragger {
    @NotNull
    private final JComponent component;

    @NotNull
    protected final TimeModel axis;

    @NotNull
    private final SelectionModel rangeModel;

    @NotNull
    private final SelectionModel selectionModel;

    @NotNull
    private final Timer autoScrollTimer;

    /**
     * Last pointer x in this component's coordinates; the timer reads it to pick the scroll
     * direction.
     */
    private int mouseX = -1;

    /**
     * Time the range is anchored to; -1 means no anchor, which blocks drags and drops the resize
     * cursor.
     */
    private long anchor = -1;

    /**
     * Count of presses not yet released; only the first press and the last release act, so extra
     * buttons neither restart nor end a drag.
     */
    private int pressCount;

    public AbstractRangeDragger(
            @NotNull JComponent component,
            @NotNull TimeModel axis,
            @NotNull SelectionModel rangeModel,
            @NotNull SelectionModel selectionModel
    ) {
        this.component = component;
        this.axis = axis;
        this.rangeModel = rangeModel;
        this.selectionModel = selectionModel;
        autoScrollTimer = new Timer(33, (e) -> {
            TimeInterval selection = this.rangeModel.getSelection();
            int direction = getDragDirection();
            if (selection == null || direction == 0 || (direction < 0 && !this.canScrollLeft())
                    || (direction > 0 && !this.canScrollRight())) {
                stopAutoScroll();
                return;
            }
            rangeModel.setEnabled(true);
            // One cell width of pixels per tick, signed by direction and converted to milliseconds
            // at the current scale.
            long dt = axis.getCurrentScale().pixelsToRoundedMs(direction * DpiScale.scaleToCellWidth(1.0));
            // Whichever end is not the anchor is the one that moves.
            long base = (selection.start == anchor ? selection.end : selection.start);
            long newEnd = clampToAxis(base + dt);
            rangeModel.setSelection(new TimeInterval(newEnd, anchor));
            // Scrolls by the clamped change rather than by dt, so the view moves no further than
            // the range end did.
            scrollBy(newEnd - base);
        });
        rangeModel.addSelectionListener(new SelectionModel.SelectionListener() {
            @Override
            public void onSelectionEvent(@NotNull SelectionModel.SelectionEvent event) {
                // A range cleared elsewhere also drops the anchor and the resize cursor, so the
                // next drag event cannot extend a stale range.
                if (event.getNewSelection() == null) {
                    anchor = -1;
                    AbstractRangeDragger.this.component.setCursor(null);
                }
            }
        });
    }

    @NotNull
    public JComponent getComponent() {
        return component;
    }

    protected abstract long xToValue(int x);

    protected abstract boolean isNearStart(int x);

    protected abstract boolean isNearEnd(int x);

    protected abstract boolean canScrollLeft();

    protected abstract boolean canScrollRight();

    protected abstract void scrollBy(long dt);

    @Nullable2
    public TimeInterval createSelection(@NotNull MouseEvent event, long timestamp) {
        return null;
    }

    @Nullable2
    public TimeInterval createDragRange(@NotNull MouseEvent event, long timestamp) {
        return null;
    }

    /**
     * The left zone wins when both apply; outside both zones the timer stops on its next tick.
     */
    private int getDragDirection() {
        if (isNearStart(mouseX)) {
            return -1;
        } else if (isNearEnd(mouseX)) {
            return +1;
        } else {
            return 0;
        }
    }

    private void startAutoScroll() {
        autoScrollTimer.start();
    }

    private void stopAutoScroll() {
        autoScrollTimer.stop();
    }

    /**
     * Keeps a time between the axis origin and the end of the axis interval.
     */
    protected final long clampToViewport(long timestamp) {
        long origin = axis.getOrigin();
        if (timestamp < origin) {
            return origin;
        }
        return Math.min(axis.getInterval().end, timestamp);
    }

    /**
     * Near an end of the current range this returns the opposite end, which becomes the anchor so
     * a drag resizes from that side; -1 means no end is within reach or there is no range.
     */
    private long findSnapTarget(long timestamp) {
        TimeInterval selection = rangeModel.getSelection();
        if (selection == null) {
            return -1;
        }
        // Six pixels either side of an end, measured at the current scale.
        int snapDistPx = 3 * 2;
        ScaleFactor scale = axis.getCurrentScale();
        if (Math.abs(scale.toPixels(timestamp - selection.start)) <= snapDistPx) {
            return selection.end;
        }
        if (Math.abs(scale.toPixels(timestamp - selection.end)) <= snapDistPx) {
            return selection.start;
        }
        return -1;
    }

    /**
     * Limits a time to the span from tick 0 to three ticks before the axis size; with size 500,
     * later times clamp to tick 497.
     */
    private long clampToAxis(long t) {
        long tMin = axis.tickToTime(0);
        int size = axis.getSize();
        long tMax = axis.tickToTime(size - 3);
        return Math.max(tMin, Math.min(t, tMax));
    }

    public final void handleMouseEvent(@NotNull MouseEvent event) {
        Component source = event.getComponent();
        Point p = event.getPoint();
        // Events may come from another component, so the point is first converted into this
        // component's coordinates.
        p = SwingUtilities.convertPoint(source, p, component);
        mouseX = p.x;
        long timestamp = clampToAxis(xToValue(p.x));
        long snapTarget = findSnapTarget(timestamp);

        int id = event.getID();
        boolean lmb = SwingUtilities.isLeftMouseButton(event);
        if (id == MouseEvent.MOUSE_PRESSED) {
            ++pressCount;
            if (pressCount > 1) {
                return;
            }
            if (lmb) {
                selectionModel.clearSelection();
                // With a snap, the existing range's far end becomes the anchor; otherwise the
                // press time does and the subclass may open a new range.
                anchor = snapTarget != -1 ? snapTarget : timestamp;
                if (snapTarget == -1) {
                    TimeInterval range = createDragRange(event, timestamp);
                    if (range != null) {
                        rangeModel.setSelection(range);
                    }
                }
            } else {
                Utils.noOp();
            }
        } else if (id == MouseEvent.MOUSE_RELEASED) {
            --pressCount;
            if (pressCount > 0) {
                return;
            }
            if (lmb) {
                anchor = -1;
                stopAutoScroll();
                rangeModel.setSelection(rangeModel.getSelection());
                rangeModel.setEnabled(false);
            } else {
                Utils.noOp();
            }
        } else if (id == MouseEvent.MOUSE_MOVED) {
            // Hovering sets the anchor to the snap result, so the resize cursor shows while the
            // pointer is over a range end.
            anchor = snapTarget;
            selectionModel.setSelection(createSelection(event, timestamp));
        } else if (id == MouseEvent.MOUSE_DRAGGED) {
            if (lmb) {
                if (anchor == -1) {
                    // Without an anchor there is nothing to stretch, and returning here also skips
                    // the cursor update below.
                    return;
                }
                rangeModel.setEnabled(true);
                selectionModel.clearSelection();

                TimeInterval range = new TimeInterval(anchor, timestamp);
                rangeModel.setSelection(range);
                // The timer is started on every drag and stops itself once the pointer leaves both
                // edge zones.
                startAutoScroll();
            } else {
                Utils.noOp();
            }
        } else if (id == MouseEvent.MOUSE_EXITED) {
            selectionModel.clearSelection();
        }
        // Every event that gets this far resets the cursor from the snap result and the anchor.
        component.setCursor(getCursorFor(snapTarget));
    }

    @Nullable2
    private Cursor getCursorFor(long snapTarget) {
        return (snapTarget != -1 || anchor != -1) ? Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR) : null;
    }
}
