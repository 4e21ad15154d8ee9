/*
 * Turns mouse events on a Swing component into a time range on a timeline, and scrolls
 * automatically while a drag goes past the visible edges. handleMouse is the single entry point.
 * It maps the pointer x to a time through the subclass's timeAt, clamps that time to the tick
 * range and checks whether it lies on an edge of the current drag range. It then acts by AWT event
 * id: press, release, move, drag or exit. Two RangeSelection models are kept apart: dragState
 * holds the range being dragged, and selectionModel holds a separate selection that dragging
 * clears. A 33 ms Swing Timer keeps extending the drag range while the pointer stays outside the
 * component's bounds, and stops itself once it can't.
 */
package com.alvero.ak.al.threadstacks;

import com.alvero.ui.Dimens;
import com.alvero.ak.al.timeline.RangeSelection;
import com.alvero.ak.al.timeline.ScaleFactor;
import com.alvero.ak.al.timeline.TimeScale;
import com.alvero.ak.al.timeline.TimeSpan;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.MathUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DragSelectionHandler {
    @NotNull
    private final JComponent component;
    @NotNull
    protected final TimeScale timeline;
    @NotNull
    private final RangeSelection dragState;
    @NotNull
    private final RangeSelection selectionModel;
    @NotNull
    private final Timer timer;
    /**
     * Last pointer x in component coordinates, starting at -1. The timer reads it through
     * scrollDirection between mouse events.
     */
    private int mouseX;
    /**
     * Fixed end of the drag range. -1 means no drag is under way; after a move, -1 also means the
     * pointer is not on an edge.
     */
    private long anchor;
    /**
     * Number of buttons currently held. Only the first press and the last release do any work.
     */
    private int pressCount;

    protected abstract long timeAt(int i);

    protected abstract boolean isBeforeStart(int i);

    protected abstract boolean isAfterEnd(int i);

    protected abstract boolean canScrollLeft();

    protected abstract boolean canScrollRight();

    /**
     * The timer calls this with newAnchor - origin, the signed number of ms the free end moved on
     * that tick, not with an absolute time.
     */
    protected abstract void scrollTo(long j);

    @Nullable
    public TimeSpan onDrag(@NotNull MouseEvent e, long time) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return null;
    }

    @Nullable
    public TimeSpan onPress(@NotNull MouseEvent e, long time) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return null;
    }

    public DragSelectionHandler(@NotNull JComponent component, @NotNull TimeScale timeline, @NotNull RangeSelection dragState, @NotNull RangeSelection selectionModel) {
        mouseX = -1;
        anchor = -1L;
        this.component = component;
        this.timeline = timeline;
        this.dragState = dragState;
        this.selectionModel = selectionModel;
        // On each tick the free end of the drag range moves one scaled unit toward the side the
        // pointer has left, while anchor stays fixed.
        timer = new Timer(33, e -> {
            TimeSpan selection = this.dragState.getSelection();
            int scrollDirection = scrollDirection();
            // Runs only if a range exists, the pointer is outside, and the view can still scroll
            // that way: -1 needs canScrollLeft and +1 needs canScrollRight. Otherwise the timer
            // stops.
            if (selection != null && scrollDirection != 0 && ((scrollDirection >= 0 || canScrollLeft()) && (scrollDirection <= 0 || canScrollRight()))) {
                dragState.setSelectionActive(true);
                // Dimens.scaled(1.0) times the direction (-1 or +1) is turned into a rounded ms
                // offset by the current scale.
                long change = this.timeline.getEffectiveScale().percentToRoundedMs(Dimens.scaled(1.0) * scrollDirection);
                // The end that is not the anchor moves. For example, with anchor 4000 and range
                // [2000, 4000], origin is 2000.
                long origin = selection.start == anchor ? selection.end : selection.start;
                long newAnchor = clampTime(origin + change);
                dragState.setSelection(new TimeSpan(newAnchor, anchor));
                scrollTo(newAnchor - origin);
            } else {
                stopAutoScroll();
            }
        });
        // Clearing the drag range from anywhere also ends the handler's drag state, so a later
        // drag event can't extend from a stale anchor.
        dragState.addListener(new RangeSelection.SelectionListener() {
            @Override
            public void onSelectionChanged(@NotNull RangeSelection.SelectionEvent event) {
                if (event == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                if (event.getNewSelection() == null) {
                    anchor = -1L;
                    DragSelectionHandler.this.component.setCursor(null);
                }
            }
        });
    }

    @NotNull
    public JComponent getComponent() {
        JComponent component = this.component;
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    /**
     * -1 when the last pointer x is before the visible start, 1 when it is after the end, 0
     * inside. isBeforeStart is checked first.
     */
    private int scrollDirection() {
        if (isBeforeStart(mouseX)) {
            return -1;
        }
        if (isAfterEnd(mouseX)) {
            return 1;
        }
        return 0;
    }

    private void startAutoScroll() {
        timer.start();
    }

    private void stopAutoScroll() {
        timer.stop();
    }

    /**
     * Clamps to [timeline origin, interval end], lower bound first. With origin 1000 and end 5000,
     * 500 gives 1000 and 6000 gives 5000.
     */
    protected final long clampToBounds(long time) {
        long start = timeline.getOrigin();
        if (time < start) {
            return start;
        }
        return Math.min(timeline.getInterval().end, time);
    }

    /**
     * Returns the opposite edge when time is within dragAreaWidth scale units of an edge, so
     * pressing there makes the far edge the anchor and resizes from the grabbed one. Start is
     * tested first. With range [2000, 4000], a time near 2000 returns 4000. It returns -1 with no
     * range or off both edges.
     */
    private long snapToEdge(long time) {
        TimeSpan selectionRect = dragState.getSelection();
        if (selectionRect == null) {
            return -1L;
        }
        Objects.requireNonNull(Theme.curveConfiguratorTheme);
        int dragAreaWidth = 3 * 2;
        ScaleFactor factor = timeline.getEffectiveScale();
        long delta = time - selectionRect.start;
        if (Math.abs(factor.msToPercent(delta)) <= dragAreaWidth) {
            return selectionRect.end;
        }
        long delta2 = time - selectionRect.end;
        if (Math.abs(factor.msToPercent(delta2)) <= dragAreaWidth) {
            return selectionRect.start;
        }
        return -1L;
    }

    /**
     * Keeps time between tick 0 and tick size - 3. handleMouse applies this before snapping or
     * building any range.
     */
    private long clampTime(long time) {
        long min = this.timeline.getTimeOfTick(0);
        TimeScale timeScale = this.timeline;
        int size = this.timeline.getSize();
        Objects.requireNonNull(Theme.curveConfiguratorTheme);
        return Math.max(min, Math.min(time, timeScale.getTimeOfTick(size - 3)));
    }

    public final void handleMouse(@NotNull MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Component codeNode = e.getComponent();
        // The event can come from a child component, so the point is converted into this
        // component's coordinates before timeAt uses it.
        Point tablePoint = SwingUtilities.convertPoint(codeNode, e.getPoint(), component);
        mouseX = tablePoint.x;
        long mouseTime = timeAt(mouseX);
        long clampedTime = clampTime(mouseTime);
        long snapTime = snapToEdge(clampedTime);
        int eventType = e.getID();
        boolean isLeftButton = SwingUtilities.isLeftMouseButton(e);
        // Mouse pressed. Extra buttons pressed during a drag only raise pressCount.
        if (eventType == 501) {
            pressCount++;
            if (pressCount > 1) {
                return;
            }
            if (isLeftButton) {
                selectionModel.clearSelection();
                // On an edge the opposite edge becomes the anchor; otherwise the clamped pointer
                // time does.
                anchor = snapTime != -1 ? snapTime : clampedTime;
                if (snapTime == -1) {
                    TimeSpan span = onPress(e, clampedTime);
                    if (span != null) {
                        dragState.setSelection(span);
                    }
                }
            } else {
                MathUtils.beep();
            }
        } else if (eventType == 502) {
            // Mouse released. Nothing happens until every held button is up.
            pressCount--;
            if (pressCount > 0) {
                return;
            }
            if (isLeftButton) {
                anchor = -1L;
                stopAutoScroll();
                // Sets the finished range again and marks it inactive, so it stays in dragState
                // after the drag ends.
                dragState.setSelection(dragState.getSelection());
                dragState.setSelectionActive(false);
            } else {
                MathUtils.beep();
            }
        } else if (eventType == 503) {
            anchor = snapTime;
            TimeSpan span2 = onDrag(e, clampedTime);
            selectionModel.setSelection(span2);
        } else if (eventType == 506) {
            if (isLeftButton) {
                if (anchor == -1) {
                    return;
                }
                dragState.setSelectionActive(true);
                selectionModel.clearSelection();
                TimeSpan span3 = new TimeSpan(anchor, clampedTime);
                dragState.setSelection(span3);
                // The timer only moves the range when the pointer is outside; otherwise its first
                // tick stops it.
                startAutoScroll();
            } else {
                MathUtils.beep();
            }
        } else if (eventType == 505) {
            selectionModel.clearSelection();
        }
        // Runs for every event that reaches here. Early returns for nested presses and releases
        // leave the cursor unchanged.
        component.setCursor(cursorFor(snapTime));
    }

    @Nullable
    private Cursor cursorFor(long edgeTime) {
        return edgeTime == -1 && anchor == -1 ? null : Cursor.getPredefinedCursor(10);
    }
}
