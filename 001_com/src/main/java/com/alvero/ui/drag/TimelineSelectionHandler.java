/*
 * Drag handler that turns mouse positions over a timeline view into times, records and
 * auto-scrolling. Pixel positions from the drag component are converted into the value table's
 * coordinates before being mapped to time through the view's time span. Edge checks and scroll
 * checks use the viewport, and scrolling moves the view's cursor time. A press over a record
 * yields a zero-length span tagged with the view and the mouse event.
 */
package com.alvero.ui.drag;

import com.alvero.ak.al.timeline.TimeSpan;
import com.alvero.ui.timeline.chart.TimelineView;
import com.alvero.ui.timeline.chart.ValueTable;
import com.alvero.ui.timeline.interaction.DragHandler;
import com.alvero.ui.Dimens;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keys under which createSpan stores the originating mouse event and view, so span consumers can
 * read them back.
 */
public final class TimelineSelectionHandler<RecordType> extends DragHandler
{
	public static final @NotNull TimeSpan.Key<MouseEvent> MOUSE_EVENT_KEY = new TimeSpan.Key<>();
	public static final @NotNull TimeSpan.Key<TimelineView<?>> PROVIDER_KEY = new TimeSpan.Key<>();

	private final @NotNull TimelineView<RecordType> source;

	public TimelineSelectionHandler (final @NotNull TimelineView<RecordType> source)
	{
		super(source.getViewport(), source.getTimeSpan(), source.getDragSource(), source.getContext().getModel());
		this.source = source;
	}

	/**
	 * Converts x from the drag component into value table coordinates first, because the time span
	 * maps table pixels, not viewport pixels, to time.
	 */
	@Override
	protected long timeAtPixel (final int x)
	{
		final ValueTable valueTable = source.getValueTable();
		final Point p = SwingUtilities.convertPoint(getDragComponent(), x, 0, valueTable);
		return source.getTimeSpan().pixelToTime(p.x);
	}

	/**
	 * The edge zones are Dimens.scale(1.5) wide at both viewport edges, so a drag ending inside
	 * them counts as near that edge.
	 */
	@Override
	protected boolean isNearLeftEdge (final int x)
	{
		return x <= Dimens.scale(1.5);
	}

	@Override
	protected boolean isNearRightEdge (final int x)
	{
		return x > source.getViewport().getWidth() - Dimens.scale(1.5);
	}

	@Override
	protected boolean canScrollLeft ()
	{
		return source.getViewport().getViewPosition().x > 0;
	}

	/**
	 * True while the viewport's right edge is left of the table's right edge, e.g. view x 200 plus
	 * width 300 against table width 600 still allows scrolling.
	 */
	@Override
	protected boolean canScrollRight ()
	{
		final JViewport viewport = source.getViewport();
		return viewport.getViewPosition().x + viewport.getWidth() < source.getValueTable().getWidth();
	}

	/**
	 * Takes the time at the viewport's left edge in table coordinates, adds dt, snaps the result
	 * and sets it as the cursor time.
	 */
	@Override
	protected void scrollBy (final long dt)
	{
		final JViewport viewport = source.getViewport();
		final ValueTable valueTable = source.getValueTable();
		final Point p = SwingUtilities.convertPoint(viewport, 0, 0, valueTable);
		final long newTime = snap(timeScale.pixelToTime(p.x) + dt);
		source.getCursorModel().setCursorTime(newTime);
	}

	/**
	 * Returns -1 for times outside the time scale without asking the view.
	 */
	private int findRecordIndex (final long time)
	{
		return timeScale.contains(time) ? source.indexAt(time) : -1;
	}

	/**
	 * Returns null when no record lies at the click; otherwise the span starts at the record's own
	 * time rather than the raw click time.
	 */
	@Override
	public @Nullable TimeSpan createSpan (final @NotNull MouseEvent e, final long clickTime)
	{
		final int index = findRecordIndex(clickTime);
		if (index == -1) return null;
		final long time = source.getTimeSeries().timeAt(index);
		final TimeSpan span = new TimeSpan(time);
		span.put(PROVIDER_KEY, source);
		span.put(MOUSE_EVENT_KEY, e);
		return span;
	}
}
