package com.alvero.ae.aq.b.painters;

import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.ae.statistics.SelectionPainter;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;

import javax.swing.Painter;

/**
 * Delegates to SelectionPainter.paintMarkers with the panel's selection and time scale, starting at
 * origin 0, 0: the range selection's band and its two markers.
 */
public final class TablePainter<RecordType> implements Painter {

    public void drawTable(@NotNull Graphics2D g, @NotNull TimelineCanvas<RecordType> pPlot, int pWidth,
            int pHeight) {
        TimelinePanel<RecordType> context = pPlot.getHost();
        SelectionPainter.paintMarkers(g, context.getSelectionModel(), context.getScale(), 0, 0, pHeight);
    }

    @Override
    public void paint(@NotNull Graphics2D gr2d, @NotNull Object chart, int width, int height) {
        drawTable(gr2d, (TimelineCanvas<RecordType>)(chart), width, height);
    }

}
