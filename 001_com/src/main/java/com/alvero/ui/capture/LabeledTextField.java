/*
 * A labeled text input with optional extra components and a multi-line description, plus helpers
 * that read the trimmed text or parse it as a number. Callers build it, add extras and a
 * description, then read it through getValue or consumeValue when the surrounding action runs.
 * Parse failures surface as SnapshotException carrying the label, so the message tells the user
 * which field is wrong.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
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
import java.util.function.LongConsumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

class LabeledTextField extends JPanel {
	@NotNull protected final String label;
	@NotNull protected final JTextField textField;
	/**
	 * Holds the components added through addExtra and its aliases, appended in call order.
	 */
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
		add(
			descriptionPanel,
			new GridConstraints(
				0, 2, 3, 1, 0.0, 0.0, Anchor.NORTHWEST, Fill.NONE,
				new Insets(DpiScale.scaleToCellWidth(0.5), 0, 0, 0)
			)
		);
	}

	/**
	 * A numeric field: wide enough for seven digits.
	 */
	public LabeledTextField(@NotNull final String label) {
		// Seven columns is the width of the default numeric field.
		this(label, 7);
	}

	/**
	 * addEditor and addTrailingComponent delegate here, so all three put components into the same
	 * extras panel with no difference in placement.
	 */
	final void addExtra(@NotNull final JComponent component) {
		extrasPanel.add(component);
	}

	final void addEditor(@NotNull final JComponent component) {
		addExtra(component);
	}

	final void addTrailingComponent(@NotNull final JComponent component) {
		addExtra(component);
	}

	/**
	 * Each call clears the earlier text, so it replaces rather than appends. Each
	 * newline-separated line becomes its own row. String.split drops trailing empty strings, so
	 * text ending in "\n" gets no blank last row.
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

	/**
	 * Same as setDescription; it replaces any description set before.
	 */
	public final void setHint(@NotNull final String hint) {
		setDescription(hint);
	}

	/**
	 * Trimmed text, so a value of only spaces comes back empty; getInputText returns the same.
	 */
	@NotNull
	public final String getValue() {
		return SwingUtils.getTrimmedText(textField);
	}

	@NotNull
	public final String getInputText() {
		return getValue();
	}

	/**
	 * Passes the number typed in the field to the consumer. Blank input passes nothing, so the
	 * receiver keeps its default; text that is not a number throws a SnapshotException naming the
	 * field.
	 */
	public final void consumeValue(@NotNull final LongConsumer consumer) {
		final String text = getValue();
		if (text.isBlank()) {
			return;
		}
		// When parseNumber returns null, the message is the label plus " is invalid", for example
		// "Adaptive count threshold is invalid".
		final Long value = Strings.parseNumber(text);
		if (value == null) {
			throw new SnapshotException(label + " is invalid");
		}
		consumer.accept(value);
	}

	/**
	 * Runs consumeValue once, right away, with the same blank and error rules. The consumer is not
	 * stored, so later edits do not reach it.
	 */
	public final void addValueListener(@NotNull final LongConsumer consumer) {
		consumeValue(consumer);
	}
}
