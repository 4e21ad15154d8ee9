/*
 * Lays out a two-column form in a GridBagLayout: an optional title label over a colored line, then
 * rows of a caption label and a component, with full-width rows mixed in. One spacer label is
 * re-added below the newest row. linkGroup gives several panels the same group array, and
 * syncSpacers sets every spacer to the widest caption in the group so the caption columns line up
 * across panels.
 */
package com.alvero.ui;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.support.ArrayUtil;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FormPanel extends JPanel {
	private int row;
	private final ArrayList<JLabel> labels;
	private FormPanel[] group;
	private final JLabel spacer;
	@Nullable
	private final String title;

	public FormPanel(@Nullable final String title) {
		super(new GridBagLayout());
		this.title = title;
		if (title != null) {
			add(new TitleLabel(title), new GridConstraints(0, 0, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.NONE, new Insets(0, 0, 3, 0)));
			add(new ColorLine(), new GridConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 15, 0)));
		}
		labels = new ArrayList<JLabel>();
		spacer = new JLabel();
		// Rows start at 3, below the title and the line.
		row = 3;
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	@Override
	public void updateUI() {
		super.updateUI();

		// Caption widths depend on the look and feel's fonts, so the whole group is re-aligned
		// after a UI change.
		if (group != null) {
			syncSpacers();
		}
	}

	/**
	 * Folds into a running maximum that starts at min, asking each label's UI delegate directly,
	 * so a preferred size set on the label itself does not count.
	 */
	private int maxLabelWidth(final int min) {
		int width = min;

		for (int i = 0; i < labels.size(); i++) {
			final JLabel c = labels.get(i);
			width = Math.max(width, c.getUI().getPreferredSize(c).width);
		}
		return width;
	}

	public JLabel addLabel(@NotNull final String title) {
		// Starts with a placeholder text and is returned so the caller can fill it in later.
		final JLabel value = new JLabel(TimeLabels.naIfNull(null));
		addRowWithLabel(title, value);
		return value;
	}

	public void addRow(@NotNull final String title, @NotNull final JComponent comp) {
		addRowWithLabel(title, comp);
	}

	private void addRowWithLabel(
			@NotNull final String title,
			@NotNull final JComponent comp) {
		final JLabel titleLabel = new JLabel(title);
		labels.add(titleLabel);

		add(titleLabel, new GridConstraints(0, row, 1, 1, 0.0, 0.0, Anchor.EAST, Fill.NONE, new Insets(0, 10, 3, 10)));
		add(comp, new GridConstraints(1, row, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 10, 3, 10)));
		row++;
		// Adding a component already in this panel moves it, so the one spacer always ends up in
		// the row after the newest one, in the captions' column.
		add(spacer, new GridConstraints(0, row, 1, 1, 0.0, 1.0, Anchor.EAST, Fill.NONE, new Insets(0, 10, 3, 10)));

		SwingUtils2.textRegistry.register(comp, title);
	}

	public void addFullRow(@NotNull final JComponent comp) {
		add(comp, new GridConstraints(0, row, 2, 1, 0.0, 0.0, Anchor.EAST, Fill.HORIZONTAL, new Insets(0, 10, 3, 10)));
		row++;
		add(spacer, new GridConstraints(0, row, 1, 1, 0.0, 1.0, Anchor.EAST, Fill.NONE, new Insets(0, 10, 3, 10)));
	}

	private void syncSpacers() {
		int width = 0;

		for (final FormPanel fp : group) {
			width = fp.maxLabelWidth(width);
		}

		for (final FormPanel fp : group) {
			fp.spacer.setPreferredSize(new Dimension(width, 1));
		}
	}

	public void addComponent(@NotNull final JComponent comp) { addFullRow(comp); }

	public static void align(@NotNull FormPanel... group) { linkGroup(group); }

	public static void linkGroups(@NotNull FormPanel... group) { linkGroup(group); }

	public static void linkGroup(@NotNull FormPanel... group) {
		// Every remaining panel gets this same array, so an updateUI on any one of them re-syncs
		// all.
		group = ArrayUtil.removeNulls(group);

		for (final FormPanel panel : group) {
			panel.group = group;
		}

		group[0].syncSpacers();
	}
}
