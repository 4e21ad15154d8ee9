package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import static com.alvero.annotations.Preconditions2.requireNonNull;

public abstract class ListItemRenderer<T> extends StyledTextBuilder implements ListCellRenderer<T> {

	/**
	 * Creates a new instance
	 */
	protected ListItemRenderer() {
		setPadding(2, 0, 2, 0);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// The colors are read again on every look-and-feel change; a missing UIManager key throws.
		selectionBackground = requireNonNull(UIManager.getColor("List.selectionBackground"));
		foreground = requireNonNull(UIManager.getColor("List.foreground"));
		selectionForeground = requireNonNull(UIManager.getColor("List.selectionForeground"));
	}

	private Color selectionBackground;
	private Color foreground;
	private Color selectionForeground;

	@Override
	public final Component getListCellRendererComponent(
			JList<? extends T> list,
			T value,
			int index,
			boolean isSelected,
			@SuppressWarnings("unused") boolean cellHasFocus
	) {
		// One instance is reused for every cell, so the text from the previous cell must be
		// cleared first.
		reset();
		//noinspection AssignmentToSuperclassField
		inverted = isSelected && index >= 0;
		// A selection with index -1 (no particular row) is drawn unselected.
		if (inverted && index >= 0) {
			setOpaque(true);
			setBackground(selectionBackground);
		} else {
			setOpaque(false);
			// The background is fully transparent here, so nothing stale shows through even if an
			// opaque flag is set elsewhere.
			setBackground(new Color(0, 0, 0, 0));
			setForeground(foreground);
		}
		if (value != null) {
			// A null value leaves the cell empty, and bindValue never receives null.
			addSpacer(DpiScale.SMALL);
			bindValue(value);
		}
		return this;
	}

	/**
	 * Appends the content of the given {@code value} to this renderer.
	 */
	protected void bindValue(@NotNull T value) {
		renderEntry(value);
	}

	/** bindValue under the name some renderers override; a renderer that overrides neither fails loudly. */
	protected void renderEntry(@NotNull T value) {
		throw new UnsupportedOperationException(getClass().getName() + " renders no item");
	}

	/** An icon, as append(Icon). */
	@NotNull
	public final TextOutput appendText(@NotNull javax.swing.Icon icon) {
		return append(icon);
	}

	/** A gap of the given width, as addSpacer. */
	public final void setSpacing(@NotNull DpiScale gap) {
		addSpacer(gap);
	}

	/**
	 * Appends the text, using the {@link #selectionForeground} color
	 * instead of the style's color when the cell is selected.
	 */
	@Override
	@NotNull
	public final TextOutput setText(
			@NotNull String text,
			@NotNull TextStyle style
	) {
		if (inverted) {
			// Selected text keeps its style attributes but is always drawn in the selection
			// foreground.
			super.setText(text, TextStyle.of(selectionForeground, style.attributes));
		} else {
			super.setText(text, style);
		}
		return this;
	}
}
