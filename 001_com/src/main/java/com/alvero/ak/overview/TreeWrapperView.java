/*
 * Lays out a source view above a tabbed pane of detail tabs and keeps the selected tab's content
 * in step with the selection in the source's DataView. The constructor makes one placeholder panel
 * per ViewProvider, and updateSelectedTab fills the selected placeholder with cached content,
 * freshly built content or an empty-state hint. Tab changes, attachment of the split pane and
 * selection changes all lead to updateSelectedTab; a selection change first drops every cached
 * component so stale content gets rebuilt. Sorting chosen in a tab's table carries into its
 * rebuilt table through viewStates, which survives the cache clearing.
 */
package com.alvero.ak.overview;

import com.alvero.ui.Position;
import com.alvero.laf.metal.ColoredBorder;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.Fill;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Dimens;
import com.alvero.ui.DismissiblePanel;
import com.alvero.ui.ActionButton;
import com.alvero.ui.RichTextPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.SelectionWatcher;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.util2.MathUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeWrapperView {
    @NotNull
    private final SplitPanel splitPane;

    @NotNull
    private final ViewSource<?> viewSource;

    @NotNull
    private final PreferenceStore prefs;

    /**
     * Copied from the constructor list and indexed like the tabbed pane's tabs and tabComponents,
     * so index i names the same tab in all three.
     */
    @NotNull
    private final ArrayList<? extends ViewProvider> tabs;
    /**
     * Built content per tab index; a null slot means the tab is built the next time it is
     * selected. The whole array is cleared when the source selection changes.
     */
    @NotNull
    private final JComponent[] tabComponents;
    @NotNull
    private final ClosableTabbedPane tabbedPane;
    /**
     * Holds the DataView found in each provider's last built content, keyed by provider, so sort
     * state can be copied into its replacement; clearTabComponents leaves it intact.
     */
    @NotNull
    private final HashMap<ViewProvider,DataView<?>> viewStates = new HashMap<ViewProvider,DataView<?>>();

    public TreeWrapperView(@NotNull ViewSource<?> viewSource, @NotNull List<? extends ViewProvider> tabs, @NotNull PreferenceStore prefs) {
        ThreadAsserts.assertOnEdtUnlessAllowed();
        this.viewSource = viewSource;
        this.prefs = prefs;
        this.tabs = MathUtils.toArrayList(tabs);
        // At least one tab is required, because setSelectedIndex(0) and updateSelectedTab both
        // rely on a selected index existing.
        if (this.tabs.isEmpty()) {
            Checks.fail();
        }
        tabComponents = new JComponent[this.tabs.size()];

        splitPane = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM) {
            @Override
            public void addNotify() {
                super.addNotify();
                updateSelectedTab();
            }
        };
        splitPane.setFirstComponent(viewSource.getWrappedView());

        this.tabbedPane = new ClosableTabbedPane() {
            @Override
            public boolean isTabClosable(int index) {
                // Tabs are fixed to the provider list, so none can be closed.
                return false;
            }
        };
        splitPane.setSecondComponent(this.tabbedPane);
        splitPane.setDefaultProportion(0.5);
        DataView.setComponentTag(tabbedPane, DataView.getComponentTag(this.viewSource.getBinding()));
        for (ViewProvider tab : this.tabs) {
            // Each tab starts with an empty BorderLayout panel; updateSelectedTab later casts
            // getComponentAt to JPanel and puts the content in its CENTER.
            this.tabbedPane.addTab(tab.getName(), tab.getIcon(), new JPanel(new BorderLayout()));
            this.tabbedPane.setToolTipTextAt(this.tabbedPane.getTabCount() - 1, tab.getTooltipText());
        }
        this.tabbedPane.addChangeListener(e -> {
            updateSelectedTab();
        });

        this.tabbedPane.setSelectedIndex(0);
        DataView view = this.viewSource.getBinding();
        // The watcher is not stored in a field; it is built against the source's DataView, and its
        // callback rebuilds the tabs.
        new SelectionWatcher<Object>(view) {
            @Override
            @NotNull
            protected Object toKey(@NotNull Object node) {
                if (node == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                // The node itself serves as the selection key.
                Object dummyKey = node;
                if (dummyKey == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return dummyKey;
            }

            @Override
            protected void onSelectionChanged(@Nullable Object selectedItemOrNull) {
                // Clearing every slot first makes updateSelectedTab rebuild the selected tab for
                // the new selection; other tabs rebuild when they are next selected.
                clearTabComponents();
                updateSelectedTab();
            }
        };
    }


    /**
     * Forwards the weight to the split pane's default proportion, which the constructor sets to
     * 0.5.
     */
    public void setDividerLocation(double weight) {
        splitPane.setDefaultProportion(weight);
    }

    private void clearTabComponents() {
        Arrays.fill(tabComponents, null);
    }

    private void updateSelectedTab() {
        int selIndex = tabbedPane.getSelectedIndex();
        if (selIndex == -1) {
            Checks.fail();
        }

        ViewProvider selectedTab = tabs.get(selIndex);

        // A fresh context on the source's DataView is made on each call, so applicability follows
        // the current selection.
        ActionContext ctx = new ActionContext(viewSource.getBinding());
        if (selectedTab.isApplicable(ctx)) {
            // Applicable tabs reuse their cached content; only an empty slot is rebuilt.
            if (tabComponents[selIndex] == null) {
                JPanel tabComponent = new TabContentPanel(selectedTab, ctx);
                tabComponents[selIndex] = createTabPanel(selectedTab, tabComponent);
            } else {
                MathUtils.noOp();
            }
        } else {
            // Non-applicable tabs are rebuilt on every call, so the hint is never served from the
            // cache; the hint pane also exposes the provider's items under the objectList context
            // key.
            RichTextPanel emptyHintPane = new RichTextPanel();
            emptyHintPane.setText(selectedTab.getEmptyMessage());
            ComponentContextFactory.put(emptyHintPane, PropertyKeys.objectList, selectedTab::getItems);
            tabComponents[selIndex] = createTabPanel(selectedTab, ComponentUtils.wrapCentered(emptyHintPane));
        }

        // The placeholder is emptied and refilled even when the cached component is reused, then
        // revalidated and repainted so the layout picks up the swap.
        JPanel tabPanel = (JPanel) tabbedPane.getComponentAt(selIndex);
        tabPanel.removeAll();
        tabPanel.add(tabComponents[selIndex], BorderLayout.CENTER);
        tabPanel.revalidate();
        tabPanel.repaint();
    }

    @NotNull
    private JPanel createTabPanel(@NotNull ViewProvider tab, @NotNull JComponent tabComponent) {
        if (tab == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (tabComponent == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        JPanel tabPanel = new JPanel(new GridBagLayout());
        String description = tab.getDescription();
        if (description != null) {
            // Turns the provider's class name into a preference key, so
            // com.alvero.ak.overview.MergedCalleesTab gives
            // collapsable-panel.com-alvero-ak-overview-MergedCalleesTab, with a nested class's '$'
            // also becoming '-'. The flag defaults to true, which shows the description banner.
            String suffix = tab.getClass().getName().replace('.', '-').replace('$', '-');
            String settingKey = "collapsable-panel." + suffix;
            final ConfigFlag tabContentCollapsed = new ConfigFlag(prefs, settingKey, true);
            if (!tabContentCollapsed.get()) {
                MathUtils.noOp();
            } else {
                final JLabel descriptionLabel = ComponentUtils.createLabel(description);
                final DismissiblePanel<JLabel> panel = new DismissiblePanel<>();
                panel.setContent(descriptionLabel);
                // Closing hides this banner and stores false, so panels built later for a provider
                // of the same class leave the banner out.
                panel.setCloseAction(() -> {
                    panel.setVisible(false);
                    tabContentCollapsed.set(false);
                });
                tabPanel.add(panel, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Position.CENTER, Fill.BOTH));
                panel.setBorder(new ColoredBorder(Theme.borderPair, 0, 0, 1, 0));
            }
        }
        // The content gets 1.0 in both weight slots, while the banner's second weight is 0.0.
        tabPanel.add(tabComponent, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

        if (tabPanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tabPanel;
    }

    @NotNull
    public JComponent getSplitPane() {
        SplitPanel splitPanel = splitPane;
        if (splitPanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return splitPanel;
    }

    /**
     * Content for an applicable tab. It is either a button that builds the provider's component on
     * demand, or that component built right away when the provider offers no action.
     */
    private final class TabContentPanel extends JPanel {
        @NotNull
        private final ViewProvider tab;

        public TabContentPanel(@NotNull ViewProvider tab, @NotNull ActionContext context) {
            super(new GridBagLayout());
            if (tab == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (context == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            this.tab = tab;

            ViewProvider.ComputedAction action = tab.getAction();
            if (action != null) {
                // A click replaces the button with the built component, passed through
                // bindComponent so sorting from the tab's earlier table carries over.
                ActionButton viewButton = new ActionButton(action.getLabel(), event -> {
                    setBorder(null);
                    removeAll();
                    add(bindComponent(this.tab.createWrappedComponent(context)),
                                            new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

                    revalidate();
                    repaint();
                });
                ComponentContextFactory.install(viewButton, action.getTarget());
                viewButton.setIcon(action.loadIcon());
                JPanel buttonPanel = ComponentUtils.wrapCentered(viewButton);
                buttonPanel.setBorder(BorderFactory.createEmptyBorder(Dimens.scaled(0.25),
                        Dimens.scaled(0.25), Dimens.scaled(0.25), Dimens.scaled(0.25)));
                add(buttonPanel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.NONE));
            } else {
                add(bindComponent(this.tab.createWrappedComponent(context)),
                                        new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
            }
        }

        @NotNull
        private JComponent bindComponent(@NotNull JComponent newContent) {
            if (newContent == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // newView may be null when no DataView is found for the content; it is still stored,
            // so the next rebuild of this tab has no sort state to copy.
            DataView<?> newView = SwingUtils.findAncestorOfType(DataView.class, newContent);
            DataView<?> oldView = viewStates.get(this.tab);
            // Sort is copied only when both tables exist, their tree models are the same class and
            // they have the same column count, so the old column index also exists in the new
            // table.
            if (newView != null && oldView != null) {
                // Check if the view model is from the same class and have same number of columns
                if (oldView.getTreeModel().getClass().equals(newView.getTreeModel().getClass())) {
                    if (oldView.getColumns().getColumnCount() == newView.getColumns().getColumnCount()) {
                        // Copy sorting state from the old table to the new one
                        int oldSortingColumn = oldView.getLeadingColumnCount();
                        if (oldSortingColumn >= 0) {
                            SortOrder oldSortingConfig = oldView.getSortOf(oldSortingColumn);
                            if (oldSortingConfig != null) {
                                int newSortingColumn = newView.getLeadingColumnCount();
                                SortOrder newSortingConfig = newView.getSortOf(newSortingColumn);

                                // Re-sorts only when the column or the order differs; for example,
                                // an old sort on column 2 against a new table sorted on column 0
                                // leads to sortByColumn(2, old order).
                                if (newSortingColumn != oldSortingColumn || !Objects.equals(newSortingConfig, oldSortingConfig)) {
                                    newView.sortByColumn(oldSortingColumn, oldSortingConfig);
                                }
                            }
                        }
                    }
                }
            }
            viewStates.put(tab, newView);
            if (newContent == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return newContent;
        }
    }
}
