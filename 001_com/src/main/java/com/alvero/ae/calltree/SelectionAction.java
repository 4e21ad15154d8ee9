/*
 * Fills a popup action group each time it is prepared, adding one entry for each tab of the
 * context's tabbed pane that holds a telemetry panel, either directly or under a TabPanel's
 * selected toggle. Choosing an entry selects that tab and passes the selected record's first
 * offset, converted by nanosToMillis, to the panel's selectTimestamp. Subclasses supply the record
 * by overriding one link in the chain of lookup hooks.
 */
package com.alvero.ae.calltree;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.TabPanel;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.widget.ToggleButton;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.RecordRef;
import com.alvero.InstantUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.columns.TelemetryPanel;
import com.alvero.ae.action.PopupStyle;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class SelectionAction extends ActionGroup {
    public SelectionAction() {
        setName("View in Graph");
        setDisplayMode(PopupStyle.POPUP);
    }

    @Override public final void prepare(@NotNull ActionContext context) {
        // Clears the group first so entries from the previous prepare do not pile up.
        clear();
        final RecordRef selection = selectionFor(context);
        // Without a record the group stays empty and disabled.
        if (selection == null) {
            setEnabled(false);
            return;
        }
        setEnabled(true);
        // Tabs are collected again on every prepare, so the entries track tabs opened or closed
        // since the last one.
        ArrayList<TabEntry> entries = collectTabs(context);
        for (final TabEntry entry : entries) {
            add(new AppAction() {
                {
                    setName(entry.title);
                    // Reuses the tab's own icon for the menu item.
                    setSmallIcon(entry.tabbedPane.getTabIcon(entry.tabIndex));
                }

                @Override public void perform(@NotNull ActionContext context) {
                    entry.tabbedPane.setSelectedIndex(entry.tabIndex);
                    TelemetryPanel panel = entry.getView();
                    // getView may return null for a nested tab whose component has no
                    // TelemetryPanel ancestor; then only the tab switches.
                    if (panel != null) {
                        panel.selectTimestamp(InstantUtils.nanosToMillis(selection.getFirstOffset()));
                    }
                }
            });
        }
    }

    // The hook under the names the event views override; the last link throws, so a subclass that
    // overrides none of them fails loudly.
    @Nullable
    protected RecordRef selectionFor(@NotNull ActionContext context) {
        return selectedEvent(context);
    }

    @Nullable
    protected RecordRef selectedEvent(@NotNull ActionContext context) {
        return locate(context);
    }

    @Nullable
    protected RecordRef locate(@NotNull ActionContext context) {
        return getRecord(context);
    }

    @Nullable
    protected RecordRef getRecord(@NotNull ActionContext context) {
        // Throws on reaching the end of the chain with no override.
        throw new UnsupportedOperationException(getClass().getName() + " names no record");
    }

    @NotNull private static ArrayList<TabEntry> collectTabs(ActionContext context) {
        final ClosableTabPane tabs = context.require(MenuKeys.tabbedPane).getValue();
        final ArrayList<TabEntry> entries = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            final int tabIndex = i;
            // For each tab the callback returns false right after it adds an entry and true when a
            // component is neither kind that counts.
            SwingUtils2.allMatch(tabs.getComponentAt(tabIndex), JComponent.class, tabContents -> {
                final String title = tabs.getTitleAt(tabIndex);
                if (tabContents instanceof TelemetryPanel) {
                    final TelemetryPanel panel = (TelemetryPanel) tabContents;
                    entries.add(new TabEntry(tabIndex, title, tabs) {
                        @Override
                        public TelemetryPanel getView() {
                            return panel;
                        }
                    });
                    return false;
                } else if (tabContents instanceof TabPanel) {
                    TabPanel tabPanel = (TabPanel) tabContents;

                    // A TabPanel counts only with a selected toggle; its view is resolved in
                    // getView, which first shows that toggle's tab so its component can be found.
                    ToggleButton toggle = tabPanel.getSelected();
                    if (toggle != null) {
                        entries.add(new TabEntry(tabIndex, title, tabs) {
                            // lazily construct nested
                            @Nullable @Override public TelemetryPanel getView() {
                                tabPanel.showTab(toggle);
                                Component component = tabPanel.getButtonCache().getComponent();
                                // Searches upward from the shown component for a TelemetryPanel
                                // and may return null.
                                return SwingUtils2.findAncestorOfType(TelemetryPanel.class, component);
                            }
                        });
                        return false;
                    }
                }
                return true;
            });

        }
        return entries;
    }

    /**
     * Records where a tab sits and how to reach its telemetry panel, which subclasses return
     * directly or resolve on demand.
     */
    private static abstract class TabEntry {
        final int tabIndex;
        @NotNull
        final String title;
        @NotNull
        final ClosableTabPane tabbedPane;

        /**
         * @param title visible name of the tab
         * @param tabbedPane tabbed pane to manage the tab
         */
        public TabEntry(int tabIndex, @NotNull String title, @NotNull ClosableTabPane tabbedPane) {
            this.tabIndex = tabIndex;
            this.title = title;
            this.tabbedPane = tabbedPane;
        }

        @Nullable
        public abstract TelemetryPanel getView();
    }
}
