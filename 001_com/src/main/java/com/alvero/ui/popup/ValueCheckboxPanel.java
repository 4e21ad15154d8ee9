/*
 * Menu item that embeds a panel of checkboxes, one per series of a timeline view, to toggle series
 * selection. Instead of running performAction, the menu shows the component from getMenuComponent,
 * which is rebuilt from the current series on each call. Each row pairs a colour swatch with a
 * checkbox that writes straight into its series.
 */
package com.alvero.ui.popup;

import com.alvero.ak.action.ComponentItem;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.timeline.chart.TimelineView;
import com.alvero.ui.timeline.chart.ValueSeries;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ColorSwatch;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public final class ValueCheckboxPanel extends MenuAction implements ComponentItem
{
	private final @NotNull TimelineView<?> source;

	public ValueCheckboxPanel (final @NotNull TimelineView<?> source)
	{
		this.source = source;
	}

	/**
	 * Disabled when the view has no series.
	 */
	@Override
	public void beforeAction (final @NotNull ActionContext context)
	{
		setEnabled(source.getSeries().size() > 0);
	}

	/**
	 * Never used as a plain action; the behaviour lives in the panel's checkboxes.
	 */
	@Override
	public void performAction (final @NotNull ActionContext context)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public @NotNull JComponent getMenuComponent ()
	{
		return buildPanel(source);
	}

	/**
	 * Also callable directly, so other places can show the same panel; an empty series list yields
	 * a plain label instead.
	 */
	public static @NotNull JComponent buildPanel (final @NotNull TimelineView<?> source)
	{
		final List<ValueSeries> series = source.getSeries();
		final int nSeries = series.size();
		if (nSeries == 0)
			return new JLabel("Nothing to Configure");

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(UIManager.getColor("MenuItem.background"));

		// Iterates from the last series to the first so the last series lands on row 0, e.g. with
		// 3 series index 2 goes to row 0 and index 0 to row 2.
		for (int i = nSeries - 1; i >= 0; i--)
		{
			final int row = nSeries - i - 1;
			final int topHeight = Dimens.scale(0.5);
			// Only the final row, index 0, gets bottom padding, so the gaps between rows come from
			// top insets alone.
			final int bottomHeight = (i == 0) ? Dimens.scale(0.5) : 0;

			final ValueSeries s = series.get(i);

			// Color swatch.
			final ColorSwatch icon = new ColorSwatch(s.color);
			final JLabel label = ComponentUtils.createLabel("");
			label.setIcon(icon);
			panel.add(
				label,
				new GridConstraints(
					0, row, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE,
					new Insets(topHeight, Dimens.scale(1.0), bottomHeight, Dimens.scale(0.5))));

			// Series name and checkbox.
			final JCheckBox cb = ComponentUtils.createCheckBox(s.name);
			cb.setSelected(s.isSelected());
			// The listener updates the series directly, so toggling takes effect without closing
			// the menu.
			cb.addActionListener(e -> s.setSelected(cb.isSelected()));
			panel.add(
				cb,
				new GridConstraints(
					1, row, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE,
					new Insets(topHeight, 0, bottomHeight, 10)));
		}

		// Spacer taking the remaining width.
		panel.add(new JLabel(), new GridConstraints(2, 0, 1, 1, 1.0, 0.0, Position.CENTER, Fill.HORIZONTAL));

		return panel;
	}
}
