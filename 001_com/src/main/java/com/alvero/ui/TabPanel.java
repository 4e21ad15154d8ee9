/*
 * Shows a tab list beside a page area, with an optional content strip above the pages. addTab
 * registers a button in the collapsible list together with a supplier; when the list's navigator
 * selects a button, showTab builds that page once through the supplier, caches it in the
 * PageSwitcher keyed by the button, shows it and moves focus into it. The selected field is
 * separate: only setSelected changes it, and navigator selection does not.
 */
package com.alvero.ui;

import com.alvero.ae.ai.button.ColorBorder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.widget.ContentPanel;
import com.alvero.ae.widget.HeaderPanel;
import com.alvero.ae.widget.InfoPanel;
import com.alvero.ae.widget.CollapsibleList;
import com.alvero.ae.widget.ToggleButton;
import com.alvero.ae.widget.ToggleGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class TabPanel extends JPanel {

	@NotNull
	private final HeaderPanel tabBar = new HeaderPanel();
	@NotNull
	private final InfoPanel tabPainter = new InfoPanel();
	@NotNull
	private final CollapsibleList tabModel = new CollapsibleList();
	@Nullable
	private JComponent content;
	@NotNull
	private final JComponent contentPanel = new JPanel(new GridBagLayout());
	@NotNull
	private final PageSwitcher buttonCache = new PageSwitcher();
	/**
	 * Filled only by addTab; sections added through addTextTab or directly on the tab model have
	 * no entry.
	 */
	@NotNull
	private final HashMap<ToggleButton, Supplier<JComponent>> suppliers = new HashMap<>();
	@Nullable
	private ToggleButton selected;

	public TabPanel() {
		super(new GridBagLayout());

		GridBuilder grid = new GridBuilder(2);

		tabBar.setHeader(tabPainter);
		tabBar.setContent(tabModel);
		tabBar.setBorder(new ColorBorder(ThemeColors.gridColor, 0, 0, 0, 1));
		contentPanel.setBorder(new ColorBorder(ThemeColors.gridColor, 0, 0, 1, 0));
		contentPanel.setVisible(false);

		// The tab bar occupies column 0 across both rows; the content strip gets weightY 0, so it
		// keeps its preferred height and the page area below takes the remaining height.
		grid.addComponent(tabBar).fill(Fill.BOTH).gridHeight(2);
		grid.addStretched(contentPanel).weightX(1).weightY(0);
		// Column 0 of the second row is the tab bar's (it spans both rows), so the page area goes to column 1.
		grid.nextColumn();
		grid.addFilled(buttonCache).weightX(1).weightY(1);

		grid.addTo(this);

		tabModel.getNavigator().addSelectionListener(selected -> {
			// A cleared selection leaves the current page on screen.
			if (selected != null) showTab(selected);
		});
	}

	@NotNull
	public final HeaderPanel getTabBar() {
		return tabBar;
	}

	@NotNull
	public InfoPanel getTabPainter() {
		return tabPainter;
	}

	@NotNull
	public final CollapsibleList getTabModel() {
		return tabModel;
	}

	public final void addTab(@NotNull ToggleButton button, @NotNull Supplier<JComponent> compSupplier) {
		button.addMouseListener(new MouseAdapter2() {
			@Override
			public void onLeftClick(@NotNull MouseEvent event) {
				// Only double clicks are handled here; each one toggles the tab bar's active
				// state.
				if (event.getClickCount() == 2) {
					tabBar.setActive(!tabBar.isActive());
				}
			}
		});
		tabModel.addSection(button);
		suppliers.put(button, compSupplier);
	}

	public final void addTextTab(@NotNull String text) {
		RowPanel rows = new RowPanel();
		rows.setRowGap(DpiScale.scaleToCellWidth(0.25));
		rows.addTextLines(text).addVerticalGap(0.5);
		ContentPanel rowSection = new ContentPanel();
		rowSection.setContent(rows);
		tabModel.addSection(rowSection);
	}

	@Nullable
	public final JComponent getContent() {
		return content;
	}

	public final void setContent(@Nullable JComponent component) {
		// Setting the same component again, or null twice, changes nothing and leaves the strip's
		// layout untouched.
		if (Objects.equals(content, component)) return;
		content = component;
		contentPanel.removeAll();

		if (component != null) {
			GridBuilder grid = new GridBuilder(1);
			grid.addStretched(component);
			grid.addTo(contentPanel);
		}
		// The strip is hidden when empty so it takes no space above the pages.
		contentPanel.setVisible(component != null);
	}

	public final int getSelectedIndex() {
		return tabModel.getNavigator().getSelectedIndex();
	}

	public final void selectIndex(int i) {
		ToggleGroup navigator = tabModel.getNavigator();
		ArrayList<? extends ToggleButton> buttons = navigator.getButtons();
		// Out-of-range indexes, including -1, are ignored and the selection stays as it is.
		if (i >= 0 && i < buttons.size()) {
			navigator.setSelected(buttons.get(i));
		}
	}

	public final void selectFirst() {
		ToggleGroup navigator = tabModel.getNavigator();
		ArrayList<? extends ToggleButton> buttons = navigator.getButtons();
		// Does nothing when a tab is already selected or there are no buttons.
		if (navigator.getSelected() == null && !buttons.isEmpty()) {
			navigator.setSelected(buttons.getFirst());
		}
	}

	public final void showTab(@NotNull ToggleButton selected) {
		JComponent cached = buttonCache.getComponentById(selected);
		if (cached != null) {
			attachTab(selected, cached);
		} else {
			Supplier<JComponent> supplier = suppliers.get(selected);
			// A selected button that was not added through addTab has no supplier and fails here.
			if (supplier == null) throw new RuntimeException("No supplier for button=" + selected);

			JComponent newComponent = supplier.get();
			// Cached before showing so later selections of the same button reuse this instance;
			// the supplier runs at most once per button.
			buttonCache.addCardComponent(selected, newComponent);
			attachTab(selected, newComponent);
		}
	}

	private void attachTab(@NotNull ToggleButton newSelection, @NotNull JComponent component) {
		buttonCache.showInstantly(newSelection);
		SwingUtils2.focusComponent(SwingUtils2.findFocusTarget(component));
	}

	@NotNull
	public final PageSwitcher getButtonCache() {
		return buttonCache;
	}

	@Nullable
	public final ToggleButton getSelected() {
		return selected;
	}

	public final void setSelected(@Nullable ToggleButton selected) {
		this.selected = selected;
	}

	public final void bindValue(@NotNull CostCategory category) {
		// Registers for this panel, under MenuKeys.profilingMode, a supplier that always returns
		// the given category.
		ActionContexts.put(this, MenuKeys.profilingMode, () -> category);
	}
}
