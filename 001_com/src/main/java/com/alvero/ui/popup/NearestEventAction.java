/*
 * Context-menu action that opens the event nearest to the clicked time. The mouse x is mapped to a
 * time through the view's time span, scaled, and handed to ColumnUtils together with the database
 * state snapshot. Availability is decided before the menu shows.
 */
package com.alvero.ui.popup;

import com.alvero.actions.EventsView;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.timeline.chart.TimelineView;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.columns.ColumnUtils;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import org.jetbrains.annotations.NotNull;

public final class NearestEventAction extends MenuAction
{
	private final @NotNull AppComponent2 timelineView;
	private final @NotNull Database context;
	private final @NotNull TimelineView<?> source;

	public NearestEventAction (
		final @NotNull AppComponent2 timelineView, final @NotNull Database context,
		final @NotNull TimelineView<?> source)
	{
		this.timelineView = timelineView;
		this.context = context;
		this.source = source;
		setText("Nearest Event in Timeline");
	}

	/**
	 * The local context parameter shadows the field, so this.context is the database and context
	 * is the menu's action context.
	 */
	@Override
	public void performAction (final @NotNull ActionContext context)
	{
		final int mouseX = context.getProperty(PropertyKeys.MOUSE_LOCATION).x;
		// The time from the time span is multiplied by 1000000 before lookup, e.g. 5 becomes
		// 5000000.
		final long time = source.getTimeSpan().pixelToTime(mouseX) * 1000000L;
		ColumnUtils.openNearestEvent(timelineView, context, this.context.getState().getSnapshot(), time);
	}

	@Override
	public void beforeAction (final @NotNull ActionContext context)
	{
		// Enabled only when the database has a file, the events view is available and the state
		// reports no allocations.
		setEnabled(
			this.context.getFile() != null
				&& EventsView.isAvailable(context)
				&& !this.context.getState().getAllocationInfo().hasAllocations());
	}
}
