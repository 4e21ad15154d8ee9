/*
 * A summable metric column that reads per-frame and per-thread time from the snapshot context's
 * time corrector. When the database has threads or is JFR, it switches its label, tooltip and the
 * own-time column it builds to sample wording.
 */
package com.alvero.query;

import com.alvero.graph.Database;
import com.alvero.graph.ExclusiveWeight;
import com.alvero.graph.Metric;
import com.alvero.graph.SnapshotContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.VisitTracker;
import com.alvero.ui.ValueFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeColumn extends Metric {
    public static final String TIME_LABEL = "Time (ms)";
    public static final String TIME_TOOLTIP = "Time spent in the method including time spent in subcalls";
    public static final boolean ENABLED = true;
    public static final int MS_PER_SECOND = 1000;

    @NotNull
    private final SnapshotContext dataSource;
    private final boolean samplesMode;

    public TimeColumn(@NotNull SnapshotContext dataSource) {
        Database db = dataSource.getDatabase();
        this.dataSource = dataSource;
        // Fixed at construction, so later changes to the database do not alter the labels.
        samplesMode = db.hasThreads() || db.isJfr();
    }

    @Nullable
    public VisitTracker getBaseline() {
        return dataSource.getTimeCorrector().getBaseline();
    }

    @Override
    public long getSampleValue(int frameIndex) {
        // The per-frame totals come back already divided by 1000 when the corrector accumulates
        // them.
        return dataSource.getTimeCorrector().getFrameTime(frameIndex);
    }

    @Override
    public long getValueFor(@NotNull ThreadRecord thread, int frameIndex) {
        // Dividing by 1000 here puts per-thread values in the same unit as the per-frame totals,
        // e.g. 2,500,000 becomes 2500.
        return dataSource.getTimeCorrector().getTimeOf(thread.threadId, frameIndex) / 1000L;
    }

    @Override
    public final long getRatio() {
        return 1000L;
    }

    @Override
    @NotNull
    public ValueFormat getValueFormat() {
        return ValueFormat.VALUE_AS_IS;
    }

    @Override
    @NotNull
    public String getName() {
        // samplesMode swaps the label to "Samples"; otherwise TIME_LABEL is used.
        return samplesMode ? "Samples" : TIME_LABEL;
    }

    @Override
    @NotNull
    public final String getTooltipText() {
        return samplesMode ? "In how many samples the stack trace appeared" : TIME_TOOLTIP;
    }

    @Override
    public boolean isSummable() {
        return true;
    }

    /**
     * Builds an exclusive-weight column over the same database and this metric, with "Own" labels
     * matching samplesMode.
     */
    public final ExclusiveWeight createOwnColumn() {
        return new ExclusiveWeight(dataSource.getDatabase(), this, samplesMode ? "Own samples" : "Own Time (ms)", samplesMode ? "In how many samples the stack trace appeared, excluding subcalls" : "Time spent in the method excluding time spent in subcalls");
    }
}
