/*
 * Shows a clickable "Advanced options" header with an arrow, flips an expanded flag on each click
 * and reports the new state to a listener. The text and the arrow button run the same handler, so
 * clicking either one toggles.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionButton;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.ToolButton;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.JPanel;

final class AdvancedOptionsToggle extends JPanel {
	@NotNull private final Consumer<Boolean> listener;
	@NotNull private final ActionButton toggleButton;
	/**
	 * Starts false, so the arrow first points right; owners should start with their advanced
	 * content hidden to match.
	 */
	private boolean expanded;

	public AdvancedOptionsToggle(@NotNull Consumer<Boolean> listener) {
		super(new GridBagLayout());
		this.listener = listener;

		RowPanel rowPanel = new RowPanel();
		ActionButton label = new ActionButton("Advanced options", this::onToggle);
		// Takes the font of a medium label so the button text looks like the section headings.
		label.setFont(SwingUtils2.createMediumLabel("").getFont());
		rowPanel.addComponent(label);
		rowPanel.addSpacer(DpiScale.SMALL);
		toggleButton = new ActionButton("", this::onToggle);
		rowPanel.addComponent(toggleButton);
		updateIcon();

		this.add(rowPanel);
	}

	private void updateIcon() {
		toggleButton.setIcon(expanded ? IconSet.bottomArrowIcon : IconSet.rightArrowIcon);
	}

	/**
	 * The listener gets the new state before the icon changes, and ToolButton.reopenPopup is
	 * called last.
	 */
	private void onToggle(ActionEvent event) {
		expanded = !expanded;
		listener.accept(expanded);
		updateIcon();
		ToolButton.reopenPopup();
	}
}
