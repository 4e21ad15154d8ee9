/*
 * Context-menu action that copies the series values under the mouse to the clipboard. The mouse x
 * is mapped to a time and then to a record index, using snap-forward or nearest lookup depending
 * on the view. The same formatting runs before the menu shows, to enable the item and set its
 * description, and again when it is chosen.
 */
package com.alvero.ui.popup;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.timeline.chart.TimelineView;
import com.alvero.ak.chart.TimeSeries;
import com.alvero.ui.timeline.chart.ValueSeries;
import com.alvero.ui.timeline.chart.ValueTable;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.allocation.TimelineUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CopyValuesAction extends MenuAction
{
	private final @NotNull TimelineView<?> source;

	public CopyValuesAction (final @NotNull TimelineView<?> source)
	{
		this.source = source;
		setText("Copy Values");
	}

	/**
	 * The item is enabled only when there is text to copy, and that text doubles as its short
	 * description.
	 */
	@Override
	public void beforeAction (final @NotNull ActionContext context)
	{
		final String values = formatValuesAt(context);
		setEnabled(values != null);
		setShortDescription(values);
	}

	/**
	 * Recomputes the text rather than reusing the beforeAction result; a null result goes to
	 * Checks.fail.
	 */
	@Override
	public void performAction (final @NotNull ActionContext context)
	{
		final String text = formatValuesAt(context);
		if (text == null) Checks.fail();
		SwingUtils.copyToClipboard(text);
	}

	private @Nullable String formatValuesAt (final @NotNull ActionContext context)
	{
		final int mouseX = context.getProperty(PropertyKeys.MOUSE_LOCATION).x;
		final long time = source.getTimeSpan().pixelToTime(mouseX);
		final TimeSeries timeSeries = source.getTimeSeries();
		final int index =
			(source.isSnapForward())
				? TimelineUtils.timeAtOrAfter(timeSeries, time)
				: TimelineUtils.nearestIndex(timeSeries, time);

		// -1 means no record could be found for the time.
		if (index == -1)
			return null;

		final ValueTable valueTable = source.getValueTable();
		final StringBuilder text = new StringBuilder();
		final ArrayList<ValueSeries> sortedSeries = new ArrayList<>(source.getSeries());

		sortedSeries.sort((s1, s2) -> -MathUtils.compare(s1.valueAt(index), s2.valueAt(index)));
		for (final ValueSeries s : sortedSeries)
		{
			text.append(valueTable.format(s, index));
			text.append("\n");
		}
		// An empty series list leaves the builder empty, which disables the action.
		if (text.length() == 0)
			return null;

		return text.toString();
	}
}
