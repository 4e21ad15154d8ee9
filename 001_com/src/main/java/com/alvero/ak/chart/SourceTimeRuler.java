/*
 * Ties listener registration to the component's display lifetime. addNotify registers with the
 * builder's store, and removeNotify unregisters before the superclass teardown, so a ruler that is
 * not shown receives no store changes.
 */
package com.alvero.ak.chart;

import com.alvero.graph.SampleStore;
import com.alvero.ak.allocation.TimeRuler;
import com.alvero.ak.allocation.TimelineUtils;
import com.alvero.ak.al.timeline.TimeScale;

import org.jetbrains.annotations.NotNull;

/**
 * Time ruler that rebuilds its label formatter whenever the builder's sample store changes
 * while the ruler is displayed.
 */
class SourceTimeRuler extends TimeRuler {
    @NotNull
    private final SampleStore.Listener listener = new SourceListener(this);
    final GraphBuilder builder;

    SourceTimeRuler(GraphBuilder paramGraphBuilder, TimeScale paramTimeScale) {
        super(paramTimeScale);
        this.builder = paramGraphBuilder;
    }

    final void refreshFormatter() {
        setLabelFormatter(TimelineUtils.labelFormatterFor(this.builder.source, this));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        this.builder.source.addListener(this.listener);
    }

    @Override
    public void removeNotify() {
        this.builder.source.removeListener(this.listener);
        super.removeNotify();
    }
}
