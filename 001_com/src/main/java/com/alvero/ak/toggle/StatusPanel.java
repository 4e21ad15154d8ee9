/*
 * A scrollable vertical list of collapsible rows. addItem appends a row to both the items list and
 * the inner container, applies the panel's current collapsed state, and registers TabBuilder rows
 * with the navigator group. ItemContainer stacks the visible rows from that shared list at full
 * width, and setCollapsed passes the state to every row.
 */
package com.alvero.ak.toggle;

import com.alvero.ui.scroll.PanelWrapper;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;

public final class StatusPanel extends PanelWrapper implements Collapsible {
	@NotNull private final ItemContainer container = new ItemContainer();
	@NotNull private final ToggleGroup navigator = new ToggleGroup();

	private boolean collapsed = false;

	public StatusPanel() {
		setViewportView(container);
		setOpaque(false);
		getViewport().setOpaque(false);
		// Rows are stretched to the viewport width, so horizontal scrolling is turned off.
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		setBorder(BorderFactory.createEmptyBorder());
	}

	private final class ItemContainer extends JPanel {
		public ItemContainer() {
			super(null);
			setOpaque(false);
		}

		@Override
		public Dimension getPreferredSize() {
			// Width is the widest visible row and height is the sum of the visible rows, plus
			// insets. Rows of 100x20 and 150x30 give 150x50 before insets, and hidden rows add
			// nothing.
			int width = 0;
			int height = 0;

			for (int i = 0, size = items.size(); i < size; i++) {
				JComponent item = items.get(i);
				if (item.isVisible()) {
					Dimension childSize = item.getPreferredSize();
					width = Math.max(width, childSize.width);
					height += childSize.height;
				}
			}

			Insets insets = getInsets();
			width += insets.left + insets.right;
			height += insets.top + insets.bottom;

			return new Dimension(width, height);
		}

		@Override
		public void doLayout() {
			Insets insets = getInsets();
			int x = insets.left;
			int y = insets.top;
			// Each visible row gets the full inner width, whatever its preferred width, and its
			// preferred height, stacked from top to bottom.
			int width = getWidth() - x - insets.right;

			for (int i = 0, size = items.size(); i < size; i++) {
				JComponent item = items.get(i);
				if (item.isVisible()) {
					Dimension childSize = item.getPreferredSize();
					item.setBounds(x, y, width, childSize.height);
					y += childSize.height;
				}
			}
		}
	}

	@NotNull private final ArrayList<JComponent> items = new ArrayList<>();

	@Override
	public Dimension getPreferredSize() {
		// An empty panel reports 0x0, so it takes no space in its parent.
		return items.isEmpty() ? new Dimension(0, 0) : super.getPreferredSize();
	}

	@Override
	public void setCollapsed(boolean isCollapsed) {
		this.collapsed = isCollapsed;
		// The cast holds because addItem only accepts components that are also Collapsible.
		items.forEach(item -> ((Collapsible)item).setCollapsed(isCollapsed));
	}

	@NotNull
	public ToggleGroup getNavigator() {
		return navigator;
	}

	public <ElementType extends JComponent & Collapsible> void addItem(@NotNull ElementType item) {
		Collapsible collapsible = item;
		// A new row takes the current state before it is shown, so a row added while collapsed
		// starts collapsed.
		collapsible.setCollapsed(collapsed);
		items.add(item);
		container.add(item);

		if (item instanceof TabBuilder) {
			TabBuilder tab = (TabBuilder)item;
			navigator.addButton(tab);
		}

		container.revalidate();
		container.repaint();
	}
}
