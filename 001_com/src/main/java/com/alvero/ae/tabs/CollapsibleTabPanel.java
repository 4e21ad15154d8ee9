/*
 * Hosts one ViewTab: an optional dismissible description header on top, and a card switcher below
 * that shows either the tab's empty message or its content view. On each call, refresh checks
 * whether the tab applies to the context, then builds, updates in place, or rebuilds the content;
 * a rebuild carries the tree sort order across from the old view. When the tab supplies an
 * ActionInfo, the content starts as a button, and the real view is built only when that button is
 * pressed. The shown flag is set by refresh and cleared from outside, and isShown reports it.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.Strings;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Anchor;
import com.alvero.ui.CollapsibleHeader;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.ai.button.ColorBorder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.SortOrder;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wrapper for {@link ViewTab} instances that maintains the tab view and visibility state.
 */
public final class CollapsibleTabPanel extends JPanel {
    @NotNull
    private final PreferenceStore settings;

    @NotNull
    private final ViewTab tab;

    @NotNull
    private final PageSwitcher contentContainer = new PageSwitcher();

    @NotNull
    private final JComponent emptyView;

    /**
     * Null until the first refresh that finds the tab applicable; after that it is kept even while
     * the empty view is shown.
     */
    @Nullable
    private JComponent currentView;

    private boolean shown;

    @Guarded
    public CollapsibleTabPanel(@NotNull PreferenceStore settings, @NotNull ViewTab tab) {
        super(new BorderLayout());

        this.settings = settings;
        this.tab = tab;

        TextPanel emptyMessage = new TextPanel();
        emptyMessage.setText(tab.getEmptyMessage());
        this.emptyView = SwingUtils.wrapInPanelUnstretched(emptyMessage);

        init();
    }

    private void init() {
        ActionContexts.setItems(this, tab.getItems());

        // The header exists only for a non-empty description, and only while its stored preference
        // is still true.
        String description = tab.getDescription3();
        if (!Strings.isEmpty(description)) {
            // For example, com.alvero.ae.tabs.DomainsTab gives the key
            // collapsable-panel.com-alvero-ae-tabs-DomainsTab, and a nested class Outer$Inner ends
            // in Outer-Inner, so the choice is stored per tab class.
            String key = "collapsable-panel." + tab.getClass().getName().replace('.', '-').replace('$', '-');
            BooleanPreference visibility = new BooleanPreference(settings, key, true);
            if (visibility.getValue()) {
                JLabel label = SwingUtils.createLabel(description);
                CollapsibleHeader header = new CollapsibleHeader<>();
                header.setTitle(label);
                // Closing hides the header now and stores false, so panels built later for the
                // same tab class skip it.
                header.setCloseAction(() -> {
                    header.setVisible(false);
                    visibility.setValue(false);
                });
                this.add(header, BorderLayout.NORTH);
                header.setBorder(new ColorBorder(ThemeColors.separatorColor, 0, 0, 1, 0));
            }
        }

        this.add(contentContainer, BorderLayout.CENTER);

        contentContainer.addCard(emptyView);
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Guarded
    public void refresh(@NotNull ActionContext ctx) {
        // Set before the applicability check, so even the empty view counts as shown until the
        // flag is cleared again.
        setShown(true);

        if (!tab.isApplicable(ctx)) {
            contentContainer.showInstantly(emptyView);
            return;
        }

        if (currentView == null) {
            // Initial startup
            currentView = buildContent(ctx);
            contentContainer.addCard(currentView);
        }
        else if (tab.supportsUpdate()) {
            // Tabs that support updates refresh their existing view from the new context instead
            // of being rebuilt.
            tab.perform(ctx);
        }
        else {
            JComponent oldContent = currentView;
            contentContainer.removeCard(currentView);
            currentView = buildContent(ctx);
            contentContainer.addCard(currentView);
            // Copies the column sort of the old view's tree into the new one, so a rebuild keeps
            // the user's ordering.
            syncSelection(oldContent, currentView);
            currentView.revalidate();
            currentView.repaint();
        }

        contentContainer.showInstantly(currentView);
    }

    @NotNull
    private JComponent buildContent(@NotNull ActionContext ctx) {
        ViewTab.ActionInfo actionInfo = tab.createActionInfo(ctx);
        if (actionInfo == null) {
            return tab.createView(ctx);
        }
        else {
            // Show 'Calculate (some view)...' button
            ActionButton button = new ActionButton(actionInfo.getLabel());
            button.setIcon(actionInfo.getIcon());

            JPanel buttonPanel = SwingUtils.wrapInPanelUnstretched(button);
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(
                DpiScale.scaleToCellWidth(1.0),
                DpiScale.scaleToCellWidth(1.0),
                DpiScale.scaleToCellWidth(1.0),
                DpiScale.scaleToCellWidth(1.0)
            ));

            // The click handler uses the ctx captured when the button was built and replaces the
            // button in place; currentView keeps pointing at buttonPanel.
            button.onAction(e -> {
                JComponent oldContent = currentView;
                JComponent component = tab.createView(ctx);

                buttonPanel.setBorder(null);
                buttonPanel.removeAll();
                buttonPanel.add(component, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

                syncSelection(oldContent, component);

                buttonPanel.revalidate();
                buttonPanel.repaint();
            });

            return buttonPanel;
        }
    }

    private void syncSelection(@Nullable JComponent oldContent, @NotNull JComponent newContent) {
        ActionGroup oldTree = SwingUtils2.findAncestorOfType(ActionGroup.class, oldContent);
        ActionGroup newTree = SwingUtils2.findAncestorOfType(ActionGroup.class, newContent);
        if (newTree == null || oldTree == null) {
            return;
        }
        // Sort state is only copied between views whose models are of the same class
        if (!oldTree.getDataModel().getClass().equals(newTree.getDataModel().getClass())) {
            return;
        }
        if (oldTree.getColumnDefs().getId() != newTree.getColumnDefs().getId()) {
            return;
        }
        // Example: the old tree is sorted at header level 1, and the new one is at level 0 with no
        // sort. The levels differ, so level 1 of the new tree gets the old order. When both the
        // levels and the orders already match, nothing is set.
        int level = oldTree.getHeaderLevel();
        if (level < 0) {
            return;
        }
        SortOrder oldSortOrder = oldTree.getSortOrder(level);
        if (oldSortOrder == null) {
            return;
        }
        int newLevel = newTree.getHeaderLevel();
        SortOrder newSortOrder = newTree.getSortOrder(newLevel);
        if (newLevel != level || !Objects.equals(newSortOrder, oldSortOrder)) {
            newTree.setColumnSort(level, oldSortOrder);
        }
    }
}
