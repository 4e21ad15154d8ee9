/*
 * Contract for writing a view's record at an index and time into a report builder.
 */
package com.alvero.ui.render;

import com.alvero.ae.chart.TimelineView;
import com.alvero.ui.ReportBuilder;

import org.jetbrains.annotations.NotNull;

public interface ValueRenderer<RecordType>
{
	void render (
		@NotNull TimelineView<RecordType> source, int index, long time, boolean update,
		@NotNull ReportBuilder builder);
}
