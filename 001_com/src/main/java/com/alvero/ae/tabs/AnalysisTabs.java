/*
 * Builds a top-and-bottom split view, with the source's decorated component above and a tab pane
 * below that holds one CollapsibleTabPanel per ViewTab. The selected tab is refreshed lazily from
 * an ActionContext built on the source tree model. This happens when the split panel is attached,
 * when the user switches tabs, and when the tree selection changes. A per-panel shown flag keeps a
 * tab from being rebuilt until a selection change clears every flag.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Contracts;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.Utils;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.SelectionTracker;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

/**
 * Split view with the source component on top and a tab pane of {@link ViewTab}s below.
 */
public final class AnalysisTabs {
    @NotNull
    private final SplitPanel splitPane;

    @NotNull
    private final TreeDataSource<?> source;

    @NotNull
    private final CollapsibleTabPanel[] tabs;

    @NotNull
    private final ClosableTabPane tabbedPane;

    @Guarded
    public AnalysisTabs(@NotNull TreeDataSource<?> source, @NotNull List<? extends ViewTab> tabList, @NotNull PreferenceStore settings) {
        this.source = source;

        // An empty list is rejected, since refreshSelected indexes the tabs array by the selected
        // pane index and needs at least one tab.
        tabList = Contracts.requireNonEmpty(Utils.nonNullCopy(tabList));
        tabs = new CollapsibleTabPanel[tabList.size()];

        splitPane = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM) {
            @Override
            public void addNotify() {
                super.addNotify();
                // addNotify runs when the panel joins a displayable hierarchy, so the tab selected
                // at that moment is filled then.
                refreshSelected();
            }
        };
        splitPane.setFirstComponent(source.getDecoratedComponent());

        tabbedPane = new ClosableTabPane() {
            @Override
            public boolean canCloseTab(int index) {
                // No tab may be closed, which keeps the pane indices lined up with the tabs array.
                return false;
            }
        };
        splitPane.setSecondComponent(tabbedPane);
        splitPane.setProportion(0.5);

        ActionGroup.setComponentId(tabbedPane, ActionGroup.getComponentId(this.source.getTreeModel()));

        for (int i = 0, size = tabList.size(); i < size; i++) {
            ViewTab tab = tabList.get(i);

            CollapsibleTabPanel collapsibleTab = new CollapsibleTabPanel(settings, tab);
            tabs[i] = collapsibleTab;
            tabbedPane.addTab(tab.getTitle(), tab.getIcon(), collapsibleTab);
            tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, tab.getDescriptionText());
        }

        tabbedPane.addChangeListener((ChangeEvent e) -> refreshSelected());
        tabbedPane.setSelectedIndex(0);
        ActionGroup tree = this.source.getTreeModel();
        new SelectionTracker<Object>(tree) {
            @Override
            @NotNull
            protected Object computeKey(@NotNull Object selectionModel) {
                return selectionModel;
            }

            @Override
            protected void onSelectionChanged(@Nullable Object key) {
                // Clearing every shown flag first is what lets refreshSelected rebuild the current
                // tab; unselected tabs stay stale until the user picks them.
                resetVisibility();
                refreshSelected();
            }
        };
    }

    public void setDividerLocation(double proportion) {
        this.splitPane.setProportion(proportion);
    }

    private void resetVisibility() {
        for (CollapsibleTabPanel tab : this.tabs) {
            tab.setShown(false);
        }
    }

    @Guarded
    private void refreshSelected() {
        // A negative index would mean nothing is selected; it is rejected rather than used as an
        // array index.
        int selectedIndex = Contracts.requireNonNegative(this.tabbedPane.getSelectedIndex());
        ActionContext ctx = new ActionContext(this.source.getTreeModel());

        CollapsibleTabPanel tab = this.tabs[selectedIndex];
        // Skipped when the tab was already refreshed since the last selection change, so switching
        // back to it reuses its view.
        if (tab.isShown()) {
            return;
        }
        tab.refresh(ctx);
    }

    @NotNull
    public JComponent getComponent() {
        return splitPane;
    }
}
