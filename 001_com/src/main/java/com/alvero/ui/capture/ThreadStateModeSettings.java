/*
 * A card switcher with one explanatory page per thread-state collection mode, keyed by FULL_MODE
 * and STATES_MODE. It shows the page for whichever bound radio button becomes selected. Each page
 * is a ModeDescription: HTML text followed by a "Collected data" list whose entries carry an ok or
 * not-ok icon from the shared IconSet. Each page is built when addMode registers it, so its items
 * must be added before that call.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.Nullable;
import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

class ThreadStateModeSettings extends PageSwitcher {
	/**
	 * Width at which the description panes wrap, scaled for DPI once when the class loads.
	 */
	private static final int WRAP_WIDTH = DpiScale.scaleToCellWidth(30.0);

	/**
	 * Card keys; callers pass the same strings to bindRadioButton to link a button to its page.
	 */
	static final String FULL_MODE = "full";
	static final String STATES_MODE = "states";

	private static class ModeItem {
		@NotNull final Icon icon;
		@NotNull final String text;

		public ModeItem(@NotNull final Icon icon, @NotNull final String text) {
			this.icon = icon;
			this.text = text;
		}
	}

	/**
	 * An inner, non-static class, so its add methods can take icons from the outer options field.
	 */
	private class ModeDescription {
		@NotNull private final String text;
		@NotNull private final ArrayList<ModeItem> items = new ArrayList<>();
		/**
		 * Cached result of buildPanel; items added after the first build do not appear.
		 */
		@Nullable private JPanel panel;

		public ModeDescription(@NotNull final String text) {
			this.text = text;
		}

		@NotNull
		public JComponent buildPanel() {
			if (panel != null) return panel;

			final GridBuilder gridBuilder = new GridBuilder();

			final JTextPane description = HtmlPaneBuilder.create().setText(text).createPane();
			// Giving the pane the wrap width before asking for its preferred size makes the
			// returned height that of the text wrapped at that width; the preferred width is then
			// pinned to the same value.
			description.setSize(new Dimension(WRAP_WIDTH, 10));
			description.setPreferredSize(
				new Dimension(WRAP_WIDTH, description.getPreferredSize().height)
			);
			gridBuilder.addComponent(description);
			gridBuilder.addVerticalSpacer();
			gridBuilder.addComponent(SwingUtils2.createMediumLabel("Collected data")).insets.top =
				DpiScale.scaleToCellWidth(2.0);
			final RowPanel question = new RowPanel();
			// One row per item in insertion order: icon, small gap, then the text.
			for (final ModeItem item : items) {
				question.addIcon(item.icon).addSpacer(DpiScale.SMALL);
				question.addTextLinesAndBreak(item.text);
			}
			gridBuilder.addComponent(question).insets.top = DpiScale.scaleToCellWidth(1.0);

			panel = new JPanel(new BorderLayout());
			// Placed at WEST in a BorderLayout so the grid keeps its preferred width instead of
			// stretching.
			panel.add(gridBuilder.createPanel(), BorderLayout.WEST);
			return panel;
		}

		public void addPositiveItem(@NotNull final String text) {
			items.add(new ModeItem(options.markOkIcon, text));
		}

		public void addNegativeItem(@NotNull final String text) {
			items.add(new ModeItem(options.markNotOkIcon, text));
		}

		public void setCallStacksAvailable(final boolean available) {
			if (available) {
				addPositiveItem("Call stacks are available.");
			} else {
				addNegativeItem("Call stacks are not available.");
			}
		}

		public void addThreadStatesItem() {
			addPositiveItem("Thread states are available.");
		}
	}

	@NotNull private final IconSet options;

	/**
	 * options must be assigned before any ModeDescription adds items, because the add methods read
	 * its icons.
	 */
	public ThreadStateModeSettings(@NotNull final IconSet options) {
		this.options = options;

		ModeDescription mode = new ModeDescription(
			"<html>The profiler periodically records the states and stacks of running threads. " +
				"This information makes it possible to build a timeline of thread states, " +
				"as well as to estimate CPU usage.</html>"
		);
		// Both pages list thread states as available; they differ only in the call-stack entry,
		// positive for full mode and negative for states-only.
		mode.addThreadStatesItem();
		mode.setCallStacksAvailable(true);
		addMode(FULL_MODE, mode);
		mode = new ModeDescription(
			"<html>The profiler periodically records only the states of running threads. " +
				"Thread stacks are not recorded. " +
				"This information makes it possible to build a timeline of thread states." +
				"<br><br>" +
				"Since information about thread stacks is not collected, " +
				"the CPU usage estimation will be unavailable.</html>"
		);
		mode.addThreadStatesItem();
		mode.setCallStacksAvailable(false);
		addMode(STATES_MODE, mode);
	}

	private void addMode(@NotNull final String key, @NotNull final ModeDescription mode) {
		addCardComponent(key, mode.buildPanel());
	}

	/**
	 * Reacts only to SELECTED. Deselecting the previous button in a group fires DESELECTED, which
	 * is ignored, so switching between grouped buttons makes one showInstantly call.
	 */
	public void bindRadioButton(@NotNull final JRadioButton radioButton, @NotNull final String key) {
		radioButton.addItemListener(event -> {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				showInstantly(key);
			}
		});
	}
}
