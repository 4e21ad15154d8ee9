/*
 * Writes one label row per visible series into a row panel: a dot in the series colour, then the
 * canvas-formatted value of the given record, cut to about fifty cells of width.
 */
package com.alvero.ui.telemetry.chart.labels;

import com.alvero.ae.aq.chart.Plot;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.annotations.NotNull;
import com.alvero.ui.DotIcon;
import com.alvero.ui.DpiScale;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils2;

import java.awt.FontMetrics;
import java.util.List;

public class TextLabelPainter<RecordType> implements LabelPainter<RecordType> {

    @Override
    public void drawLabels(
            @NotNull TimelinePanel<RecordType> source,
            int recordIndex,
            long timestamp,
            boolean hit,
            @NotNull RowPanel rowPanel
    ) {
        TimelineCanvas<RecordType> canvas = source.getCanvas();
        FontMetrics fontMetrics = rowPanel.getFontMetrics(rowPanel.getFont());
        List<? extends Plot<RecordType>> plots = source.getVisibleCurves();
        // Goes from the last visible series to the first, so the rows appear in reverse list
        // order.
        for (int i = plots.size() - 1; i >= 0; i--) {
            Plot plot = plots.get(i);
            rowPanel.addIcon(new DotIcon(plot.color));
            String text = " " + canvas.formatValue(plot, recordIndex);
            // The text is measured with the row panel's own font metrics, so the cut matches the
            // width that is drawn.
            text = SwingUtils2.truncateEnd(text, DpiScale.scaleToCellWidth(50.0), fontMetrics);
            rowPanel.addTextLinesAndBreak(text);
        }
    }
}
