package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Anchor;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The label, text field and extras panel sit in row 1 of the grid. The description sits in row 2
 * and spans all three columns.
 */
class LabeledTextField extends JPanel {
	@NotNull protected final String label;
	@NotNull protected final JTextField textField;
	@NotNull private final JPanel extrasPanel;
	@NotNull private final RowPanel descriptionPanel = new RowPanel();

	public LabeledTextField(@NotNull final String label, final int columnCount) {
		super(new GridBagLayout());
		this.label = label;

		extrasPanel = new JPanel(new GridBagLayout());
		textField = SwingUtils2.createSizedTextField(columnCount);

		add(
			SwingUtils.createLabelFor(this.label + ": ", textField),
			new GridConstraints(0, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE)
		);
		add(
			textField,
			new GridConstraints(1, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.HORIZONTAL)
		);
		add(
			extrasPanel,
			new GridConstraints(2, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE)
		);
		// The half-cell top inset separates the description from the field row above it.
		add(
			descriptionPanel,
			new GridConstraints(
				0, 2, 3, 1, 0.0, 0.0, Anchor.NORTHWEST, Fill.NONE,
				new Insets(DpiScale.scaleToCellWidth(0.5), 0, 0, 0)
			)
		);
	}

	final void addExtra(@NotNull final JComponent component) {
		extrasPanel.add(component);
	}

	/**
	 * Replaces any earlier description. Each line split on "\n" becomes its own row. String.split
	 * drops trailing empty strings, so "a\nb\n" gives two rows, not three.
	 */
	public final void setDescription(@NotNull final String description) {
		descriptionPanel.clearAll();

		final Font font = DefaultFonts.getPrimaryFontOrDefault();
		for (final String line : description.split("\n")) {
			final ClickableHoverPanel clickableHoverPanel = new ClickableHoverPanel();
			clickableHoverPanel.setFont(font);
			clickableHoverPanel.setText(line, TextStyle.focusedTab);
			descriptionPanel.addComponentAndBreak(clickableHoverPanel);
		}
	}

	@NotNull
	public final String getValue() {
		return SwingUtils.getTrimmedText(textField);
	}
}
