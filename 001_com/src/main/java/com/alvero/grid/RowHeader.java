/*
 * Header component for one RowListView column, made of a compact title label and a sort-arrow
 * icon. setRow must be called before layout, because doLayout reads the row's alignment and cell
 * padding. setRow also subscribes to the row's selection changes, so the hand cursor shows only
 * while the row has a selected value. Preferred width adds the label, a gap, the icon and one
 * padding. The label sits against the padded left or right edge, and the icon sits on the side
 * away from that edge.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.tree.SortOrder;
import com.alvero.rx.ObservableUtils;
import com.alvero.support.UnexpectedValueException;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.SwingUtils2;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

import static com.alvero.annotations.Preconditions2.requireNonNull;

public final class RowHeader extends JComponent {
	private final @NotNull JLabel titleLabel = SwingUtils2.createCompactLabel("");
	private final @NotNull SortArrowIcon actionBar = new SortArrowIcon();
	private @Nullable RowListView<?> row;
	private @Nullable Disposable rowSubscription;

	public static @NotNull RowHeader create(final @NotNull String title) {
		return new RowHeader().withText(title);
	}

	private RowHeader() {
		add(titleLabel);
		add(actionBar);
	}

	public @NotNull RowListView<?> getRow() {
		final RowListView<?> result = requireNonNull(row);
		assert result != null;
		return result;
	}

	public void setRow(final @NotNull RowListView<?> row) {
		this.row = row;
		// The previous subscription is disposed before subscribing again, so a header moved to a
		// new row stops reacting to the old one.
		ObservableUtils.disposeQuietly(rowSubscription);
		rowSubscription = row.selectionChanges().subscribe(ignored -> updateCursor());
		updateCursor();
	}

	private void updateCursor() {
		// A null cursor makes Swing use the parent's cursor.
		setCursor(requireNonNull(row).getSelected() != null ?
			Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null
		);
	}

	public @NotNull RowHeader withText(final @NotNull String text) {
		titleLabel.setText(text);
		return this;
	}

	public @NotNull RowHeader withTooltip(final @NotNull String text) {
		TooltipManager.getInstance().setText(this, text).setAnchor(this, LabelPosition.TOP);
		return this;
	}

	public void addAction(final @NotNull SortOrder actionState) {
		actionBar.setSortOrder(actionState);
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	public Dimension getMinimumSize() {
		return new Dimension(Metrics.INSTANCE.padding, 0);
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension labelSize = titleLabel.getPreferredSize();
		final int iconSize = actionBar.getIconSize();
		// Example: a 60-wide label with gap 3, a 16-wide icon and padding 3 gives a preferred
		// width of 82; the height is just the label's.
		final int width = labelSize.width + Metrics.INSTANCE.gap + iconSize + Metrics.INSTANCE.padding;
		return new Dimension(width, labelSize.height);
	}

	@Override
	public void doLayout() {
		switch (getRow().getAlignment()) {
			// FILLED and TREE share the left layout; any other alignment throws
			// UnexpectedValueException.
			case FILLED:
			case LEFT:
			case TREE:
				layoutLeft();
				break;
			case RIGHT:
				layoutRight();
				break;
			default:
				throw new UnexpectedValueException(getRow().getAlignment());
		}
	}

	private void layoutLeft() {
		final int height = getHeight();
		final int leftX = getRow().getCellPadding().getLeft();
		final Dimension labelSize = titleLabel.getPreferredSize();
		titleLabel.setBounds(leftX, 0, labelSize.width, height);
		// The icon starts one gap after the label's right edge and is as wide as its icon size.
		final int actionX = leftX + labelSize.width + Metrics.INSTANCE.gap;
		actionBar.setBounds(actionX, 0, actionBar.getIconSize(), height);
	}

	private void layoutRight() {
		final int height = getHeight();
		final int rightX = getWidth() - getRow().getCellPadding().getRight();
		final Dimension labelSize = titleLabel.getPreferredSize();
		final int labelX = rightX - labelSize.width;
		titleLabel.setBounds(labelX, 0, labelSize.width, height);

		// The icon ends one gap before the label's left edge. With a 100-wide header, right
		// padding 4, a 60-wide label, gap 3 and a 16 icon, the label starts at 36 and the icon
		// spans 17 to 33.
		final int actionX = labelX - Metrics.INSTANCE.gap;
		final int iconSize = actionBar.getIconSize();
		actionBar.setBounds(actionX - iconSize, 0, iconSize, height);
	}

	public void setOnClick(final @NotNull Runnable handler) {
		// Each call adds another listener, so earlier handlers keep running and are not replaced.
		addMouseListener(new MouseAdapter2() {
			@Override
			public void onLeftClick(final @NotNull MouseEvent event) {
				handler.run();
			}
		});
	}
}
