/*
 * Builds the tracing part of the CPU profiling form and copies its choices into the protocol
 * builder. The time option is always visible. The line-number, adaptive and threshold fields sit
 * below an AdvancedOptionsToggle that shows or hides them. applyTo reads every field when it is
 * called, hidden or not, so it sends whatever the fields hold at that moment.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CpuProfilingOptions;
import com.alvero.protocol.generated.TracingOptions;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;

final class CpuTracingOptionsPanel extends JPanel {
	@NotNull private final TimeMeasurementOption timeOption = new TimeMeasurementOption();
	@NotNull private final LineNumberTracingOption sampleOptions = new LineNumberTracingOption();
	@NotNull private final AdaptiveTracingOption classLoadOptions = new AdaptiveTracingOption();

	@NotNull private final TimeUnitChooser adaptiveTimeThreshold;
	@NotNull private final NumericInputField adaptiveCountThreshold;

	public CpuTracingOptionsPanel() {
		super(new BorderLayout());

		GridBuilder builder = new GridBuilder();
		builder.addComponent(timeOption);
		// The toggle gets setAdvancedVisible, so each click shows or hides the four advanced
		// fields together.
		builder.addComponent(
			new AdvancedOptionsToggle(this::setAdvancedVisible)
		).setTopGap(DpiScale.scaleToCellWidth(1.5));

		builder.addComponent(sampleOptions).setTopGap(DpiScale.scaleToCellWidth(1.5));
		builder.addComponent(classLoadOptions).setTopGap(DpiScale.scaleToCellWidth(1.5));

		adaptiveTimeThreshold = new TimeUnitChooser("Adaptive time threshold");
		adaptiveTimeThreshold.setDescription(""
			+ "Methods whose average execution time is below this threshold are excluded from tracing.\n"
			+ "Leave empty to use the default.\n"
		);
		builder.addComponent(adaptiveTimeThreshold).setTopGap(DpiScale.scaleToCellWidth(1.5));

		adaptiveCountThreshold = new NumericInputField("Adaptive count threshold");
		adaptiveCountThreshold.setDescription(""
			+ "Methods with invocation count above this threshold are excluded from tracing.\n"
			+ "Leave empty to use the default.\n"
		);
		builder.addComponent(adaptiveCountThreshold).setTopGap(DpiScale.scaleToCellWidth(1.5));

		add(builder.createPanel());
		// Hides the advanced fields at the start so they match the toggle, whose flag starts
		// collapsed.
		setAdvancedVisible(false);
	}

	/**
	 * Fills the nested TracingOptions builder. Wall time is always set. The two thresholds get
	 * setter references, so each field decides whether to call its setter; the field texts tell
	 * the user to leave them empty for the default.
	 */
	void applyTo(@NotNull CpuProfilingOptions.Builder builder) {
		TracingOptions.Builder t = builder.getTracingOptionsBuilder();

		t.setWallTime(timeOption.isWallTime());

		sampleOptions.applyOptions(t);
		classLoadOptions.applyOptions(t);

		adaptiveTimeThreshold.consumeConverted(t::setAdaptiveMethodTimeThresholdNs);
		adaptiveCountThreshold.consumeValue(t::setAdaptiveMethodCountThreshold);
	}

	/**
	 * Only visibility changes here. Values typed into hidden fields are kept and are still applied
	 * by applyTo.
	 */
	void setAdvancedVisible(boolean visible) {
		sampleOptions.setVisible(visible);
		classLoadOptions.setVisible(visible);
		adaptiveTimeThreshold.setVisible(visible);
		adaptiveCountThreshold.setVisible(visible);
	}
}
