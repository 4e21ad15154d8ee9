/*
 * Builds a collapsible section header. It places an arrow toggle and a spinner in a 16px left
 * column, a title and a list of text lines in the content column, and a one-pixel separator at the
 * bottom. setItems and the two bind methods supply text and spinner state, with observable updates
 * moved to the event dispatch thread. setCollapsed hides the title and lines, flips the arrow, and
 * puts the lines into a tooltip on the spinner instead. getPreferredSize and doLayout compute the
 * same vertical stack, and both handle a title or list of zero height.
 */
package com.alvero.ak.toggle;

import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.ak.ad.theme.base.TextFieldTheme;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.Dimens;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.Padding;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.Row;
import com.alvero.ui.Spinner;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.EventDispatch;
import com.alvero.support.StringUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class TabWindow extends JPanel implements Collapsible {
	private boolean collapsed;

	@NotNull private final ArrowToggleButton toggle = new ArrowToggleButton();
	@NotNull private final Spinner indicator = new Spinner();
	@NotNull private final JLabel titleLabel = SwingUtils.createSubLabel("");
	/**
	 * A copy of the current lines. setItems compares against it to skip rebuilds, and it is joined
	 * into the collapsed tooltip.
	 */
	@NotNull private final ArrayList<String> items = new ArrayList<>(2);
	@NotNull private final ReportBuilder itemsPanel = new ReportBuilder();
	@NotNull private final Padding separator = new Padding();

	public TabWindow() {
		super(null);
		setOpaque(false);

		add(toggle);

		TextFieldTheme theme = Theme.borderBaseTheme;

		indicator.setSpinning(false);
		add(indicator);

		titleLabel.setForeground(theme.border.getColor());
		add(titleLabel);
		itemsPanel.setRowGap(Dimens.scaled(0.25));
		add(itemsPanel);

		add(itemsPanel);

		separator.setColor(theme.selectionColors);
		add(separator);
	}

	@Override
	public void removeNotify() {
		// Stops the spinner when the window leaves the component hierarchy.
		setIndicatorActive(false);
		super.removeNotify();
	}

	@Override
	public void setCollapsed(boolean collapsed) {
		if (this.collapsed == collapsed) {
			return;
		}
		this.collapsed = collapsed;

		toggle.setCollapsed(collapsed);
		titleLabel.setVisible(!collapsed);
		itemsPanel.setVisible(!collapsed);

		// When collapsed, the lines joined with newlines become the spinner's tooltip, anchored to
		// its right with no delay. When expanded, null text is passed.
		String tooltipText = collapsed ? StringUtils.join(items, "\n", false) : null;
		ComponentDecorator.getInstance().setText(indicator, tooltipText).setAnchor(indicator, LabelPosition.RIGHT).setInitialDelay(indicator, 0);
	}

	@NotNull
	JLabel getTitleLabel() {
		return titleLabel;
	}

	public void setTitle(@NotNull String title) {
		titleLabel.setText(title);
	}

	public void setItems(@NotNull List<? extends @NotNull String> items) {
		// An equal list returns early, so repeated emissions do not rebuild the rows.
		if (this.items.equals(items)) {
			return;
		}

		this.items.clear();
		// The lines are copied rather than kept, so later changes to the caller's list do not
		// alter the stored lines.
		this.items.addAll(items);

		rebuildItems(items);
	}

	public void setItem(@NotNull String item) {
		setItems(List.of(item));
	}

	@NotNull
	public Disposable bindTitle(@NotNull Observable<@NotNull String> titleObservable) {
		// Each emitted string replaces all lines with that single line, not the title label, and
		// is applied later on the event dispatch thread. Disposing the returned Disposable ends
		// the subscription.
		return titleObservable.subscribe(title -> EventDispatch.runOnEdtLater(() -> setItem(title)));
	}

	private void rebuildItems(@NotNull List<? extends @NotNull String> items) {
		itemsPanel.clear();

		Style style = Theme.borderBaseTheme.createBorder();
		// One Row is built per string with the theme style and default font, then added as a line
		// of the report.
		for (int i = 0, size = items.size(); i < size; i++) {
			Row row = new Row();
			row.append(items.get(i), style);
			row.setFont(FontDerivation.getDefaultFont());

			itemsPanel.addComponentLine(row);
		}
		itemsPanel.revalidate();
		itemsPanel.repaint();
	}

	public void setIndicatorActive(boolean isActive) {
		indicator.setSpinning(isActive);
	}

	@NotNull
	public Disposable bindIndicator(@NotNull Observable<@NotNull Boolean> indicatorObservable) {
		// Spinner updates are moved to the event dispatch thread, and disposing the result stops
		// them.
		return indicatorObservable.subscribe(isActive -> EventDispatch.runOnEdtLater(() -> indicator.setSpinning(isActive)));
	}

	@NotNull
	public ArrowToggleButton getToggle() {
		return toggle;
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		TextFieldTheme theme = Theme.borderBaseTheme;

		Dimension titleSize = titleLabel.getPreferredSize();
		Dimension itemsSize = itemsPanel.getPreferredSize();
		int width = Math.max(titleSize.width, itemsSize.width);
		boolean isTitleAlive = titleSize.height > 0;
		boolean isWindowAlive = itemsSize.height > 0;
		boolean needSpacing = isTitleAlive && isWindowAlive;

		int height = 0;
		height += titleSize.height;
		if (needSpacing) {
			height += theme.thinBorder;
		}
		height += itemsSize.height;
		height = theme.borderThickness + Math.max(16, height);
		height += theme.focusThickness;
		height++; // separator
		height += theme.iconInset; // and padding

		// The height is computed the same way in both states, and collapsing only narrows the
		// width to the toggle column.
		if (collapsed) {
			return new Dimension(theme.padding.left + 16 + theme.padding.right, height);
		}
		else {
			// The 16px gap between the column and the content is added only when the title or
			// lines have width.
			return new Dimension(theme.padding.left + 16 + (width > 0 ? 16 : 0) + width + theme.padding.right, height);
		}
	}

	@Override
	public void doLayout() {
		TextFieldTheme theme = Theme.borderBaseTheme;

		Dimension titleSize = titleLabel.getPreferredSize();
		Dimension itemsSize = itemsPanel.getPreferredSize();
		boolean isTitleAlive = titleSize.height > 0;
		boolean isWindowAlive = itemsSize.height > 0;
		// The content column starts after the 16px toggle column and a 16px gap, matching
		// IndentedPanel and StatusLabel.
		int x = theme.padding.left + 16 + 16;
		int y = theme.borderThickness;

		if (isTitleAlive) {
			titleLabel.setBounds(x, y, titleSize.width, titleSize.height);
			y += titleSize.height + theme.thinBorder;
		}

		// indicator and toggle are centered in a 16px column left of the content
		Dimension indicatorSize = indicator.getPreferredSize();
		// The spinner is centred in the left column at the top of the lines, below the title when
		// there is one.
		indicator.setBounds(theme.padding.left + (16 - indicatorSize.width) / 2, y, indicatorSize.width, indicatorSize.height);

		if (isWindowAlive) {
			itemsPanel.setBounds(x, y, itemsSize.width, itemsSize.height);
		}

		Dimension toggleSize = toggle.getPreferredSize();
		int toggleX = theme.padding.left + (16 - toggleSize.width) / 2;
		if (isTitleAlive) {
			// With a title, the toggle is centred on the title's row. Otherwise it is centred in a
			// 16px band starting at borderThickness.
			toggle.setBounds(toggleX, titleLabel.getY() + titleLabel.getHeight() / 2 - toggleSize.height / 2, toggleSize.width, toggleSize.height);
		}
		else {
			y = theme.borderThickness;
			toggle.setBounds(toggleX, y + (16 - toggleSize.height) / 2, toggleSize.width, toggleSize.height);
		}

		// The separator is the full-width pixel row just above the iconInset padding, matching the
		// row counted in getPreferredSize.
		separator.setBounds(0, getHeight() - 1 - theme.iconInset, getWidth(), 1);
	}
}
