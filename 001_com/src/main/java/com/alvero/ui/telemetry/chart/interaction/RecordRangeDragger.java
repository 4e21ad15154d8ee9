/*
 * Fits the range dragger to a timeline panel: the viewport receives the mouse, the panel's scale
 * maps pixels to time, and hover selections resolve to single records. Hover intervals carry the
 * panel and the triggering mouse event as attributes. createDragRange keeps the base default, so a
 * press opens no range and the range appears on the first drag.
 */
package com.alvero.ui.telemetry.chart.interaction;

import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.DpiScale;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public final class RecordRangeDragger<RecordType> extends AbstractRangeDragger {
    /**
     * Attribute under which a hover interval carries the mouse event that produced it.
     */
    @NotNull
    public static final TimeInterval.AttributeKey<MouseEvent> mouseEventKey = new TimeInterval.AttributeKey<>();

    @NotNull
    public static final TimeInterval.AttributeKey<TimelinePanel<?>> recordKey = new TimeInterval.AttributeKey<>();

    @NotNull
    private final TimelinePanel<RecordType> tableModel;

    public RecordRangeDragger(@NotNull TimelinePanel<RecordType> tableModel) {
        // Mouse coordinates are viewport coordinates; the panel's selection model holds the
        // dragged range and the data model's interaction model holds hover selections.
        super(
                tableModel.getViewport(),
                tableModel.getScale(),
                tableModel.getSelectionModel(),
                tableModel.getDataModel().getInteractionModel()
        );
        this.tableModel = tableModel;
    }

    @Override
    protected long xToValue(int x) {
        TimelineCanvas<RecordType> canvas = tableModel.getCanvas();
        // The viewport x is converted into canvas coordinates, where the scale's ticks are
        // measured.
        Point p = SwingUtilities.convertPoint(getComponent(), x, 0 , canvas);
        return tableModel.getScale().tickToTime(p.x);
    }

    @Override
    protected boolean isNearStart(int x) {
        // Each edge zone is 1.5 cells wide, at the left and right sides of the viewport.
        return x <= DpiScale.scaleToCellWidth(1.5);
    }

    @Override
    protected boolean isNearEnd(int x) {
        return x > tableModel.getViewport().getWidth() - DpiScale.scaleToCellWidth(1.5);
    }

    @Override
    protected boolean canScrollLeft() {
        return tableModel.getViewport().getViewPosition().x > 0 ;
    }

    @Override
    protected boolean canScrollRight() {
        JViewport viewport = tableModel.getViewport();
        // True while the canvas extends past the viewport's right edge.
        return viewport.getViewPosition().x + viewport.getWidth() < tableModel.getCanvas().getWidth();
    }

    @Override
    protected void scrollBy(long dt) {
        // Takes the time at the viewport's left edge, shifts it by dt, clamps it to the axis
        // interval and makes that the new scroll position.
        int x = SwingUtilities.convertPoint(tableModel.getViewport(), 0, 0, tableModel.getCanvas()).x;
        long newPos = clampToViewport(axis.tickToTime(x) + dt);
        tableModel.getScrollModel().setPosition(newPos);
    }

    private int recordIndexAt(long timestamp) {
        // Times outside the axis map to no record.
        return axis.containsTime(timestamp) ? tableModel.indexAt(timestamp) : -1;
    }

    @Override
    @Nullable2
    public TimeInterval createSelection(@NotNull MouseEvent event, long timestamp) {
        int index = recordIndexAt(timestamp);
        if (index == -1) {
            return null;
        }
        long startTime = tableModel.getTimeline().getTimestamp(index);
        // The interval uses the record's own timestamp rather than the pointer time, so every
        // pointer time that resolves to one record gives the same interval.
        TimeInterval selection = new TimeInterval(startTime);
        selection.setAttribute(recordKey, tableModel);
        selection.setAttribute(mouseEventKey, event);
        return selection;
    }
}
