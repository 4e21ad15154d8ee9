/*
 * A panel with a collapsible button bar on the left, an optional detail strip above, and a card
 * area that shows the component of the selected button. Each registered button carries a supplier;
 * the first time the button is selected, its component is built, added as a card and reused on
 * later selections. The bar's navigator drives selection: its listener calls selectButton, so
 * selectIndex and selectFirst change what is shown only through the navigator.
 */
package com.alvero.ui;

import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.laf.metal.ColoredBorder;
import com.alvero.laf.metal.Theme;
import com.alvero.ak.toggle.ToggleGroup;
import com.alvero.ak.toggle.StatusLabel;
import com.alvero.ak.toggle.CollapsibleSection;
import com.alvero.ak.toggle.StatusPanel;
import com.alvero.ak.toggle.TabBuilder;
import com.alvero.ak.toggle.TabWindow;

import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolbarPanel extends JPanel {

    @NotNull
    private final CollapsibleSection splitPane;
    @NotNull
    private final TabWindow header;
    @NotNull
    private final StatusPanel buttonBar;
    @Nullable
    private JComponent detail;
    @NotNull
    private final JComponent detailPanel;
    @NotNull
    private final CardPanel buttonComponents;
    /**
     * Maps each registered button to the supplier that builds its card; selectButton reads it only
     * the first time a button is shown.
     */
    @NotNull
    private final HashMap<TabBuilder, Supplier<JComponent>> supplierMap;
    @Nullable
    private TabBuilder currentButton;

    public ToolbarPanel() {
        super(new GridBagLayout());
        splitPane = new CollapsibleSection();
        header = new TabWindow();
        this.buttonBar = new StatusPanel();
        this.detail = null;
        this.detailPanel = new JPanel(new GridBagLayout());
        this.buttonComponents = new CardPanel();
        this.supplierMap = new HashMap<>();
        this.currentButton = null;

        GridBuilder grid = new GridBuilder(2);
        splitPane.setHeader(header);
        splitPane.setBody(buttonBar);
        splitPane.setBorder(new ColoredBorder(Theme.separator, 0, 0, 0, 1));
        detailPanel.setBorder(new ColoredBorder(Theme.separator, 0, 0, 1, 0));
        detailPanel.setVisible(false);
        // The split pane spans both rows of the first column, leaving the second column for the
        // detail strip on top and the card area below, which takes the extra height.
        grid.add(splitPane).fill(Fill.BOTH).rowSpan(2);
        grid.addStretched(detailPanel).weightX(1).weightY(0);
        // Column 0 of the second row is the split pane's (it spans both rows), so the content goes to column 1.
        grid.nextColumn();
        grid.addFilled(buttonComponents).weightX(1).weightY(1);
        grid.build(this);

        // A null selection is ignored, so clearing the selection leaves the current card showing.
        buttonBar.getNavigator().addListener(e -> {
            if (e != null) selectButton(e);
        });
    }

    @NotNull
    public final CollapsibleSection getSplitPane() {
        return splitPane;
    }

    @NotNull
    public TabWindow getHeader() {
        return header;
    }

    @NotNull
    public final StatusPanel getButtonBar() {
        return buttonBar;
    }

    /**
     * Buttons are added to the bar in call order, and that order defines the indexes used by
     * selectIndex and getSelectedIndex.
     */
    public final void registerButton(@NotNull TabBuilder button, @NotNull Supplier<JComponent> componentSupplier) {
        button.addMouseListener(new MouseClickAdapter() {
            @Override
            public void onClick(@NotNull MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // on double-click toggle collapsing of the split pane
                    splitPane.setCollapsed(!splitPane.isCollapsed());
                }
            }
        });

        buttonBar.addItem(button);
        supplierMap.put(button, componentSupplier);
    }

    /**
     * The label is a non-button item in the bar and has no supplier, so it is never passed to
     * selectButton.
     */
    public final void addLabel(@NotNull String label) {
        final ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.setPadding(Dimens.scaled(0.25));
        reportBuilder.addText(label).setAlignment(0.5);
        final StatusLabel stLabel = new StatusLabel();
        stLabel.setContent(reportBuilder);
        buttonBar.addItem(stLabel);
    }

    @Nullable
    public final JComponent getDetail() {
        return detail;
    }

    public final void setDetail(@Nullable JComponent detail) {
        // Setting the same component again skips rebuilding the detail panel; passing null empties
        // and hides it.
        if (Objects.equals(this.detail, detail)) return;

        this.detail = detail;
        this.detailPanel.removeAll();
        if (detail != null) {
            GridBuilder detailGrid = new GridBuilder(1);
            detailGrid.addTop(detail);
            detailGrid.build(this.detailPanel);
        }
        this.detailPanel.setVisible(detail != null);
    }

    public final int getSelectedIndex() {
        return buttonBar.getNavigator().getSelectedIndex();
    }

    public final void selectIndex(int index) {
        ToggleGroup buttonGroupModel = buttonBar.getNavigator();
        ArrayList<? extends TabBuilder> buttons = buttonGroupModel.getButtons();
        // An index outside the navigator's button list is ignored rather than raising an error.
        if (index < 0 || index >= buttons.size()) {
            return;
        }
        TabBuilder button = buttons.get(index);
        buttonGroupModel.setSelected(button);
    }

    public final void selectFirst() {
        ToggleGroup buttonGroupModel = buttonBar.getNavigator();
        ArrayList<? extends TabBuilder> buttons = buttonGroupModel.getButtons();
        // Only applies when nothing is selected yet and at least one button exists, so an existing
        // selection is kept.
        if (buttonGroupModel.getSelected() == null && !buttons.isEmpty()) {
            buttonGroupModel.setSelected(buttons.get(0));
        }
    }

    public final void selectButton(@NotNull TabBuilder buttonItem) {
        // A card already built for this button is reused, so its supplier runs at most once while
        // the card stays in the panel.
        JComponent comp = this.buttonComponents.findCard(buttonItem);
        if (comp != null) {
            showButtonComponent(buttonItem, comp);
            return;
        }
        Supplier<JComponent> componentSupplier = this.supplierMap.get(buttonItem);
        // A button passed here that was never registered has no supplier and causes this
        // exception.
        if (componentSupplier == null) throw new RuntimeException("No supplier for button=" + buttonItem);
        comp = componentSupplier.get();
        this.buttonComponents.addCard(buttonItem, comp);
        showButtonComponent(buttonItem, comp);
    }

    private void showButtonComponent(@NotNull TabBuilder button, @NotNull JComponent comp) {
        this.buttonComponents.showCard(button);
        // After switching cards, focus moves into the shown component.
        SwingUtils.requestFocusSafely(SwingUtils.findFocusableComponent(comp));
    }

    @NotNull
    public final CardPanel getButtonComponents() {
        return buttonComponents;
    }

    @Nullable
    public final TabBuilder getCurrentButton() {
        return currentButton;
    }

    /**
     * Only stores the value; the selection methods above neither read nor update it.
     */
    public final void setCurrentButton(@Nullable TabBuilder currentButton) {
        this.currentButton = currentButton;
    }

    public final void showContent(@NotNull MeasureKind measure) {
        // Stores the measure in this panel's component context under MEASURE_KIND, as a supplier
        // that always returns the given value.
        ComponentContextFactory.put(this, PropertyKeys.MEASURE_KIND, () -> measure);
    }
}
