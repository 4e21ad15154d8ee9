/*
 * A metric column that reports per-frame counts: invocation counts when the CPU profiling mode is
 * tracing, sample counts when it is a sampling mode and recording is on. fromDataSource picks the
 * variant from the profiling context. The invocations flag then fixes the label, the tooltip and
 * the aggregation kind. Values are read on each call through the snapshot context's time
 * corrector, using its per-frame and per-thread sample figures.
 */
package com.alvero.query;

import com.alvero.graph.CpuProfilingModes;
import com.alvero.graph.Metric.AggregationType;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ValueAsIsMetric;
import com.alvero.protocol.generated.CpuProfilingMode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CountColumn extends ValueAsIsMetric {
    public static final String COUNT_LABEL = "Count";
    public static final String SAMPLES_LABEL = "Samples";
    public static final String INVOCATION_COUNT_TOOLTIP = "Method invocation count";
    public static final String SAMPLE_COUNT_TOOLTIP = "Sample count";
    public static final boolean DEFAULT_TRACING = false;
    public static final int DEFAULT_RATIO = 1;

    @NotNull
    private final SnapshotContext dataSource;
    private final boolean invocations;
    @NotNull
    private final String name;
    @NotNull
    private final String tooltipText;

    /**
     * Stores all four values as given; only this constructor sets a tooltip independently of the
     * invocations flag.
     */
    private CountColumn(@NotNull SnapshotContext dataSource, @NotNull String name, @NotNull String tooltipText, boolean invocations) {
        this.dataSource = dataSource;
        this.name = name;
        this.tooltipText = tooltipText;
        this.invocations = invocations;
    }

    /**
     * The caller supplies the label, and the flag picks the tooltip: true gives "Method invocation
     * count", false gives "Sample count".
     */
    public CountColumn(@NotNull SnapshotContext dataSource, @NotNull String name, boolean invocations) {
        this(dataSource, name, invocations ? INVOCATION_COUNT_TOOLTIP : SAMPLE_COUNT_TOOLTIP, invocations);
    }

    /**
     * The label and tooltip both follow the flag, e.g. false gives "Samples" with "Sample count".
     */
    public CountColumn(@NotNull SnapshotContext dataSource, boolean invocations) {
        this(dataSource, invocations ? COUNT_LABEL : SAMPLES_LABEL, invocations ? INVOCATION_COUNT_TOOLTIP : SAMPLE_COUNT_TOOLTIP, invocations);
    }

    /**
     * Returns null for any other mode, and for a sampling mode while not recording, so callers
     * must handle the absence of a count column.
     */
    @Nullable
    public static CountColumn fromDataSource(@NotNull SnapshotContext dataSource) {
        ProfilingContext profilingContext = dataSource.getProfilingContext();
        CpuProfilingMode mode = profilingContext.getCpuProfilingMode();
        if (mode == CpuProfilingMode.CPU_MODE_TRACING) {
            return new CountColumn(dataSource, true);
        } else if (CpuProfilingModes.isSampling(mode) && profilingContext.isRecording()) {
            return new CountColumn(dataSource, false);
        }
        return null;
    }

    @Override
    public long getSampleValue(int frameIndex) {
        // Reads the per-frame sample total, which does not depend on the invocations flag.
        return dataSource.getTimeCorrector().getFrameSamples(frameIndex);
    }

    @Override
    public long getValueFor(@NotNull ThreadRecord thread, int frameIndex) {
        // Looks up one thread's sample count for the frame by the thread's id.
        return dataSource.getTimeCorrector().getSamplesOf(thread.threadId, frameIndex);
    }

    @Override
    @NotNull
    public final String getName() {
        return name;
    }

    @Override
    @NotNull
    public final String getTooltipText() {
        return tooltipText;
    }

    /**
     * Fixed to false in both modes, whereas TimeColumn reports true.
     */
    @Override
    public final boolean isSummable() {
        return false;
    }

    /**
     * Only the invocation variant identifies as CPU_INVOCATION_COUNT; sample counts fall under
     * OTHER.
     */
    @Override
    public AggregationType getKind() {
        return invocations ? AggregationType.CPU_INVOCATION_COUNT : AggregationType.OTHER;
    }

    @Override
    public long getRatio() {
        // Fixed at 1 in both modes.
        return 1L;
    }
}
