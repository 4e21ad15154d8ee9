/*
 * Draws vertical lines across the clip area at the start time of each event in the database's
 * event markers. Events described as "Trigger" get their own color. The marker data is loaded from
 * the database state on the first paint and kept for later paints.
 */
package com.alvero.ae.aq.b.painters;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.statistics.axis.TimeAxis;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.ui.statistics.EventMarkers;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.IndexIterator;
import com.alvero.snapshot.StringColumn;
import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

public final class TriggerPainter implements Painter {
    private @NotNull final Database model;
    /**
     * Loaded lazily by ensureLineData. While the load yields null, each paint tries again and
     * draws nothing.
     */
    private @Nullable2 EventMarkers.Data lineData;

    public TriggerPainter(@NotNull Database model) {
        this.model = model;
    }

    public void drawTriggerLines(@NotNull Graphics2D g, @NotNull Plot<?> pPlot, int pWidth, int pHeight) {
        // Trigger lines
        ensureLineData();
        if (lineData == null) {
            return;
        }
        Color oldColor = g.getColor();
        Rectangle clip = g.getClipBounds();
        ThemeColors.CurveConfigPalette palette = ThemeColors.curveConfigPalette;
        TimeAxis axis = pPlot.getContext().getTimeAxis();
        EventTable evtTable = lineData.events;
        StringColumn evtDescCol = lineData.descriptions;
        IndexIterator iter = evtTable.getIterator();
        while (iter.hasNext()) {
            int idx = iter.nextIndex();
            long startNs = evtTable.getStartTime(idx);
            // Event start times are in nanoseconds, while the time axis takes milliseconds.
            int x = axis.toX(InstantUtils.nanosToMillis(startNs));
            // Events whose x falls outside the clip's horizontal span are skipped. Drawn lines
            // cover the clip's full height.
            if ((x < clip.x) || (x > clip.x + clip.width)) {
                continue;
            }
            g.setColor("Trigger".equals(evtDescCol.getString(idx)) ? palette.triggerLineColor : palette.eventLineColor);
            g.drawLine(x, clip.y, x, clip.y + clip.height);
        }
        // Only the color was changed, so only the color is restored.
        g.setColor(oldColor);
    }

    private void ensureLineData() {
        if (lineData == null) {
            lineData = EventMarkers.load(model.getState());
        }
    }

    @Override
    public void paint(@NotNull Graphics2D gr2d, @NotNull Object chart, int width, int height) {
        drawTriggerLines(gr2d, (Plot<?>) chart, width, height);
    }

}
