/*
 * Renders the values of every visible series at one record index as swatch and text pairs into a
 * report builder. Series are added in reverse list order, matching the bottom-up layout of the
 * checkbox panel. Each value is truncated against the builder's own font metrics so long values
 * stay within a fixed width.
 */
package com.alvero.ui.render;

import com.alvero.ui.timeline.chart.TimelineView;
import com.alvero.ui.timeline.chart.ValueSeries;
import com.alvero.ui.timeline.chart.ValueTable;
import com.alvero.ui.ColorSwatch;
import com.alvero.ui.Dimens;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;

import java.awt.FontMetrics;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ValueLabelRenderer<RecordType> implements ValueRenderer<RecordType>
{
	@Override
	public void render (
		final @NotNull TimelineView<RecordType> source, final int index, final long time, final boolean update,
		final @NotNull ReportBuilder builder)
	{
		final ValueTable table = source.getValueTable();
		final FontMetrics fm = builder.getFontMetrics(builder.getFont());
		final List<ValueSeries> series = source.getVisibleSeries();
		for (int i = series.size() - 1; i >= 0; i--)
		{
			final ValueSeries s = series.get(i);
			builder.addIcon(new ColorSwatch(s.color));
			// The leading space separates the text from the swatch; truncation limits the string
			// to Dimens.scale(50.0) pixels in the builder's font.
			builder.addText(SwingUtils.truncateEnd(" " + table.format(s, index), Dimens.scale(50.0), fm));
		}
	}
}
