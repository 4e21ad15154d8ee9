/*
 * Labels ruler ticks with durations in the unit from the ruler scale's settings, and leaves the
 * tick at marker 0 unlabeled.
 */
package com.alvero.ak.allocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UptimeLabelFormatter implements TimeRuler.LabelFormatter {

    @NotNull
    private final TimeRuler ruler;

    public UptimeLabelFormatter(@NotNull TimeRuler ruler) {
        this.ruler = ruler;
    }

    @Nullable
    @Override
    public String format(long time, int position) {
        if (position > 0) {
            // The unit is read on every call, so a settings change shows on the next paint.
            return ValueFormatter2.formatDuration(time, ruler.getModel().getSettings().getUnit());
        }
        return null;
    }

}
