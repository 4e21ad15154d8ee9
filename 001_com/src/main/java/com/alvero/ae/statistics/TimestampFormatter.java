/*
 * Formats ruler tick labels as times read from the given clock, in the unit that the ruler's
 * current range chooses.
 */
package com.alvero.ae.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.function.LongSupplier;

public final class TimestampFormatter implements TimelineRuler.LabelFormatter {
    @NotNull
    private final LongSupplier clock;

    @NotNull
    private final TimelineRuler source;

    public TimestampFormatter(@NotNull LongSupplier clock, @NotNull TimelineRuler source) {
        if (clock == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (source == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.clock = clock;
        this.source = source;
    }

    @Override
    @Nullable
    public String formatLabel(long value, int level) {
        String label = null;
        if (level > 0) {
            TimeUnitChoice unitChoice = this.source.getModel().getRange().getUnitChoice();
            label = TimelineUtils.formatTime(this.clock, value, unitChoice);
        }
        return label;
    }
}
