/*
 * Labels ruler ticks with uptime in the unit of the ruler model's current scale, leaving index 0,
 * the tick at x = 0, unlabeled.
 */
package com.alvero.ae.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public final class UptimeLabelFormatter implements TimelineRuler.LabelFormatter {

    private final @NotNull TimelineRuler timeRuler;

    public UptimeLabelFormatter(@NotNull TimelineRuler timeRuler) {
        this.timeRuler = timeRuler;
    }

    @Override
    public @Nullable2 String formatLabel(long time, int index) {
        if (index > 0) {
            return TimeLabels.formatUptime(time, timeRuler.getModel().getScale().getUnit());
        } else {
            return null;
        }
    }
}
