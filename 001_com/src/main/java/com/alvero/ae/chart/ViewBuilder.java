/*
 * Builds SampleView instances that draw with a configured list of chart painters. createDefault
 * preloads six painters (grid, chart, band, ruler, sample, label) in that order, while create
 * starts with none. setPainters replaces the whole list, and build hands it to a newly made view
 * each time it is called.
 */
package com.alvero.ae.chart;

import com.alvero.ae.aj.painters.BandPainter;
import com.alvero.ae.aj.painters.ChartPainter;
import com.alvero.ae.aj.painters.GridPainter;
import com.alvero.ae.aj.painters.LabelPainter;
import com.alvero.ae.aj.painters.RulerPainter;
import com.alvero.ae.aj.painters.SamplePainter;
import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Painter;

public final class ViewBuilder<SampleType> {

    /**
     * Reused across build calls; setPainters clears it before copying in the new entries, so
     * earlier painters never carry over.
     */
    private final @NotNull ArrayList<Painter<TimelineView<SampleType>>> painters = new ArrayList<>();

    @NotNull
    public static <SampleType> ViewBuilder<SampleType> createDefault() {
        final List<Painter<TimelineView<SampleType>>> defaultPainters = List.of(
            GridPainter.create(),
            ChartPainter.create(),
            new BandPainter(),
            RulerPainter.create(),
            SamplePainter.create(),
            LabelPainter.create()
        );

        return new ViewBuilder<SampleType>().setPainters(defaultPainters);
    }

    public static <SampleType> ViewBuilder<SampleType> create() {
        return new ViewBuilder<>();
    }

    /**
     * Instances come only from createDefault and create.
     */
    private ViewBuilder() {
        // disallow
    }

    public ViewBuilder<SampleType> setPainters(final @NotNull List<? extends Painter<TimelineView<SampleType>>> painters) {
        this.painters.clear();
        this.painters.addAll(painters);
        return this;
    }

    public @NotNull SampleView<SampleType> build() {
        final SampleView<SampleType> view = new SampleView<>();
        // Each build makes a fresh view and passes it this builder's current painter list.
        view.setPainters(painters);
        return view;
    }
}
