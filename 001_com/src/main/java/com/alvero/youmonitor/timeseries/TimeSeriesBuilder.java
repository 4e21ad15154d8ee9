/*
 * Collects columns and then raw samples, both read directly by ReportEntry.create. Each added
 * sample looks up every column's key in the attributes. It stores the scaled value at that
 * column's index, or -1 when the attribute is absent.
 */
package com.alvero.youmonitor.timeseries;

import com.alvero.youmonitor.attributes.Attributes;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class TimeSeriesBuilder {

    @NotNull final ArrayList<Column> columns = new ArrayList<>();
    @NotNull final ArrayList<Sample> samples = new ArrayList<>();

    public void addSample(long ts, @NotNull Attributes attrs) {
        // Sized to the columns known now, so columns must be added first; a column added later
        // reads as -1 in earlier samples.
        Sample sample = new Sample(ts, columns.size());
        for (int i = 0; i < columns.size(); i++) {
            Column c = columns.get(i);
            long rawVal = attrs.getLongOrDefault(c.key, -1L);
            // -1 stays unscaled as the missing marker, while raw 5 with scale 1024 becomes 5120; a
            // genuine raw -1 is indistinguishable from a missing reading.
            long val = rawVal == -1 ? -1 : rawVal * c.scale;
            sample.setValue(i, val);
        }
        samples.add(sample);
    }

    public void addColumn(@NotNull String key, @NotNull String name, @NotNull String format, long scale) {
        Column c = new Column(key, name, format, scale, columns.size());
        columns.add(c);
    }
}
