/*
 * Builds a SampleTimelinePane with an ordered list of painters. createDefault fills the list with
 * six stock painters, and build creates a new pane and hands it that list.
 */
package com.alvero.chart;

import com.alvero.ak.ae.paint.LabelPainter;
import com.alvero.ak.ae.paint.MarkerLinePainter;
import com.alvero.ak.ae.paint.RangePainter;
import com.alvero.ak.ae.paint.SampleMarkerPainter;
import com.alvero.ak.ae.paint.SeriesPainter;
import com.alvero.ak.ae.paint.UptimeMarkerPainter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class TimelineBuilder<SampleType> {
  private final @NotNull ArrayList<Painter<ChartView<SampleType>>> painters = new ArrayList<>();

  public static @NotNull <SampleType> TimelineBuilder<SampleType> createDefault() {
    // The painters are passed on in this listed order.
    return TimelineBuilder.<SampleType>create().withPainters(List.of(
      MarkerLinePainter.getInstance(), UptimeMarkerPainter.getInstance(),
      new SeriesPainter<>(), RangePainter.getInstance(),

      SampleMarkerPainter.getInstance(), LabelPainter.getInstance()
    ));
  }

  public static @NotNull <SampleType> TimelineBuilder<SampleType> create() {
    return new TimelineBuilder<>();
  }

  private TimelineBuilder() {
  }

  public @NotNull TimelineBuilder<SampleType> withPainters(
    @NotNull final List<? extends Painter<ChartView<SampleType>>> value) {
    // Replaces the whole list rather than appending to it.
    painters.clear();
    painters.addAll(value);
    return this;
  }

  public @NotNull SampleTimelinePane<SampleType> build() {
    // Each call creates a separate pane.
    final SampleTimelinePane<SampleType> pane = new SampleTimelinePane<>();
    pane.setPainters(painters);
    return pane;
  }
}
