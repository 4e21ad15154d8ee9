/*
 * Contract for writing a timeline panel's labels for one record into a row panel, given the
 * record's index and time and whether it was hit.
 */
package com.alvero.ui.telemetry.chart.labels;

import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.annotations.NotNull;
import com.alvero.ui.RowPanel;

public interface LabelPainter<RecordType> {
    void drawLabels(
            @NotNull TimelinePanel<RecordType> source,
            int recordIndex,
            long timestamp,
            boolean hit,
            @NotNull RowPanel rowPanel
    );
}
