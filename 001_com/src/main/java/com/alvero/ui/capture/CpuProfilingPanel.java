/*
 * Builds the CPU profiling options form and copies its state into a CpuProfilingOptions builder.
 * The constructor stacks five rows in a GridBuilder: wall-time choice, async sampling choice, an
 * advanced-options toggle, then the sampling period and CPU threshold choosers, which the toggle
 * shows or hides through setSamplingFieldsVisible. applyTo writes every value into the nested
 * SamplingOptions builder obtained from the given options builder.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CpuProfilingOptions;
import com.alvero.protocol.generated.SamplingOptions;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel with various CPU profiling options. Supports configuring the async CPU time threshold and
 * sampling period params; these two fields are hidden until made visible via
 * {@link #setSamplingFieldsVisible(boolean)}.
 */
final class CpuProfilingPanel extends JPanel {
    public CpuProfilingPanel() {
        super(new BorderLayout());

        GridBuilder gridBuilder = new GridBuilder();

        gridBuilder.add(wallTimeSetting);
        gridBuilder.add(samplingSettings).topInset(DpiScale.scale(1.5));
        gridBuilder.add(new AdvancedOptionsToggle(this::setSamplingFieldsVisible)).topInset(DpiScale.scale(1.5));

        // The two choosers are created after the toggle row is added, and grid rows follow add
        // order, so they appear below the toggle.
        samplingPeriodField = new TimeUnitChooser("Sampling period");
        samplingPeriodField.setHint(
                "Interval between thread stack samples. Leave empty to use the default."
                        + "\nApplies to non-async sampling and async wall-time sampling.\n");
        gridBuilder.add(samplingPeriodField).topInset(DpiScale.scale(1.5));

        cpuThresholdField = new TimeUnitChooser("Async CPU time threshold");
        cpuThresholdField.setHint(
                "CPU time a thread must accumulate before stack sampling is triggered."
                        + "\nLeave empty to use the default.\n");
        gridBuilder.add(cpuThresholdField).topInset(DpiScale.scale(1.5));

        add(gridBuilder.build());

        // Must run after both choosers are assigned, because setSamplingFieldsVisible dereferences
        // them.
        setSamplingFieldsVisible(false);
    }

    void setSamplingFieldsVisible(boolean visible) {
        cpuThresholdField.setVisible(visible);
        samplingPeriodField.setVisible(visible);
    }

    void applyTo(@NotNull CpuProfilingOptions.Builder optionsBuilder) {
        SamplingOptions.Builder samplingOptsBuilder = optionsBuilder.getSamplingOptionsBuilder();
        samplingOptsBuilder.setWallTime(wallTimeSetting.isWallTime());

        samplingSettings.applyTo(samplingOptsBuilder);

        // Visibility is not checked, so values typed into the choosers are still applied after the
        // fields have been hidden again.
        cpuThresholdField.applyNanos(samplingOptsBuilder::setCpuThresholdNs);
        samplingPeriodField.applyNanos(samplingOptsBuilder::setSamplingPeriodNs);
    }

    @NotNull private final TimeUnitChooser samplingPeriodField;
    @NotNull private final TimeUnitChooser cpuThresholdField;
    @NotNull private final TimeMeasurementOption wallTimeSetting = new TimeMeasurementOption();
    @NotNull private final AsyncSamplingOption samplingSettings = new AsyncSamplingOption();
}
