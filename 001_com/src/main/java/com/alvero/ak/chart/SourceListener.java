/*
 * Forwards every change notification from the sample store to its ruler, which then rebuilds its
 * label formatter.
 */
package com.alvero.ak.chart;

import com.alvero.graph.SampleStore;

import org.jetbrains.annotations.NotNull;

class SourceListener implements SampleStore.Listener {
    final SourceTimeRuler ruler;

    SourceListener(SourceTimeRuler paramSourceTimeRuler) {
        this.ruler = paramSourceTimeRuler;
    }

    @Override
    public void dataChanged(@NotNull SampleStore paramSampleStore) {
        this.ruler.refreshFormatter();
    }
}
