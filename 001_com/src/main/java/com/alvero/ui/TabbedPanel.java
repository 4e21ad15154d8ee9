/*
 * Shows open snapshots, profiling sessions and other panels as vertical tabs: a strip of
 * TabButtons on the west edge and a content panel that shows one component at a time. addTab
 * builds a button with a close action and a popup menu, adds the component and selects it, and
 * removeTab reverses this. A SessionListener on the snapshot manager builds a TabbedWindow for
 * each opened snapshot (createTab picks its views) and removes it when the snapshot closes.
 * tabButtons and tabComponents are parallel lists that must stay the same length and order.
 * Between addNotify and removeNotify a focus listener records the last focus owner inside each
 * tab, so select can give focus back to it.
 */
package com.alvero.ui;

import com.alvero.actions.CloseSessionAction;
import com.alvero.actions.CloseSnapshotAction;
import com.alvero.actions.CompareSnapshotAction;
import com.alvero.actions.CpuViewAction;
import com.alvero.actions.DeadlocksViewAction;
import com.alvero.actions.EventsView;
import com.alvero.actions.ExceptionsView;
import com.alvero.actions.GarbageView;
import com.alvero.actions.InspectionsView;
import com.alvero.actions.MemoryTelemetryAction;
import com.alvero.actions.MonitorsPage;
import com.alvero.actions.SummaryPage;
import com.alvero.actions.TelemetryPage;
import com.alvero.actions.ThreadsPage;
import com.alvero.actions.ThreadsView;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.SnapshotManager;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.ToolbarButton;
import com.alvero.ui.icon.IconScaler;
import com.alvero.ui.icon.ImageSet;
import com.alvero.laf.metal.Animator;
import com.alvero.laf.metal.ColorBlend;
import com.alvero.laf.metal.ColorPair;
import com.alvero.laf.metal.ColoredBorder;
import com.alvero.laf.metal.GradientBlend;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.theme.laf.ButtonTheme;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.toolbar.ProfiledAppPanel;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.util2.Checks;
import com.alvero.util2.EventDispatch;
import com.alvero.support.FileUtils;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TabbedPanel extends JPanel {
    @NotNull
    private final AppComponent2 host;
    @NotNull
    private final MainWindow controller;
    @NotNull
    private final JPanel tabStrip;
    @NotNull
    private final JPanel contentPanel;
    /**
     * Parallel to tabComponents: the button at index i belongs to the component at index i.
     * updateTabSelection, refreshTabIcon and removeTab all rely on this pairing.
     */
    @NotNull
    private final ArrayList<TabButton> tabButtons;
    @NotNull
    private final ArrayList<JComponent> tabComponents;
    /**
     * The tab component that is currently visible. It is null until the first select, and every
     * later value comes from select and is one of tabComponents.
     */
    @Nullable
    private JComponent selected;
    /**
     * Maps each tab component to a weak reference to the last permanent focus owner inside it.
     * Weak keys and weak values let a removed tab, or a removed child of a tab, be
     * garbage-collected.
     */
    @NotNull
    private final WeakHashMap<Component, WeakReference<Component>> focusOwners;
    @NotNull
    private final PropertyChangeListener focusListener;

    TabbedPanel(@NotNull AppComponent2 host, @NotNull MainWindow controller) {
        super(new BorderLayout());
        if (host == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (controller == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        this.host = host;
        this.controller = controller;
        tabStrip = new JPanel(new TabLayout());
        // Half of the font-derived cell unit. TabLayout.getGap uses the same value as the gap
        // between buttons.
        int inset = FontDerivation.getCellSize().unit / 2;
        tabStrip.setBorder(new CompoundBorder(
                new ColoredBorder(Theme.gridPair, 0, 0, 0, 1),
                new EmptyBorder(inset, inset, inset, inset)
        ));
        // TabLayout reads tabButtons directly, so a button shows in the strip only while it is
        // also in that list.
        add(tabStrip, "West");
        // Every visible tab component fills the whole content area
        contentPanel = new JPanel() {
            @Override
            public void doLayout() {
                // Hidden components keep their old bounds. select hides the previous tab before
                // showing the next one, so normally only one component is sized here.
                int componentCount = getComponentCount();

                for (int index = 0; index < componentCount; ++index) {
                    Component component = getComponent(index);
                    if (component.isVisible()) {
                        component.setBounds(0, 0, getWidth(), getHeight());
                    }
                }
            }
        };
        add(contentPanel, "Center");
        tabButtons = new ArrayList();
        tabComponents = new ArrayList();
        SnapshotManager snapshotManager = host.getSessionRegistry();
        // Tabs are only created by the listener registered below, so a snapshot that is already
        // open at this point would never get a tab; Checks.fail is reached in that case.
        if (snapshotManager.getOpenSnapshots().length != 0) {
            Checks.fail();
        }

        snapshotManager.addListener(new SessionListener());
        focusOwners = new WeakHashMap();
        // Remembers the last focused component of each tab so focus can be restored when the tab is selected again
        focusListener = event -> {
            Component newValue = (Component) event.getNewValue();
            if (newValue != null) {
                // Tabs are sibling children of contentPanel, so at most one of them can contain
                // the new owner, and the loop stops at the first match.
                Iterator i = tabComponents.iterator();

                while (i.hasNext()) {
                    JComponent component = (JComponent) i.next();
                    if (SwingUtilities.isDescendingFrom(newValue, component)) {
                        focusOwners.put(component, new WeakReference(newValue));
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is registered only while the panel is displayable, so the global focus
        // manager drops its reference to it once removeNotify removes the same listener instance.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", focusListener);
    }

    @Override
    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusListener);
        super.removeNotify();
    }

    public int getTabCount() {
        return tabComponents.size();
    }

    @NotNull
    public JComponent getTab(int index) {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to getTabCount() -
        // 1. The list never holds null, because addTab rejects a null component.
        JComponent component = tabComponents.get(index);
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return component;
        }
    }

    public void addTab(@NotNull String title, @Nullable Icon icon, @NotNull final JComponent component) {
        if (title == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (component == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        // createAction and createMenu both return null for welcome panels, so those tabs get no
        // close button and no popup menu.
        final TabButton tabButton = new TabButton(title, icon, createAction(component), createMenu(component));
        tabButtons.add(tabButton);
        // TabLayout implements only LayoutManager, so Container passes it no constraint object,
        // and these GridConstraints have no effect on placement; buttons are stacked in tabButtons
        // order.
        tabStrip.add(tabButton, new GridConstraints(0, tabButtons.size(), 1, 1, 0.0D, 0.0D, Position.CENTER, Fill.NONE, new Insets(5, 2, 0, 2)));
        contentPanel.add(component);
        // A left click selects this tab. A middle click runs the same close action as the small
        // cross button, and does nothing for tabs without one.
        tabButton.addMouseListener(new MouseClickAdapter() {
            @Override
            public void onLeftClick(@NotNull MouseEvent event) {
                if (event == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                } else {
                    TabbedPanel.this.select(component);
                }
            }

            @Override
            public void onMiddleClick(@NotNull MouseEvent event) {
                if (event == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                } else {
                    ToolbarButton menuButton = tabButton.menuButton;
                    if (menuButton != null) {
                        MenuAction menuAction = menuButton.getAction();
                        if (menuAction == null) {
                            Checks.fail();
                        }

                        menuAction.performAction(new ActionContext(menuButton));
                    }

                }
            }
        });
        // The component is appended only now, just before select. updateTabSelection walks both
        // lists by index up to getTabCount(), so they must be the same length when select runs.
        tabComponents.add(component);
        select(component);
        int count = getTabCount();
        int sessionTabs = 0;
        int windowTabs = 0;

        // Counts session panels and snapshot windows. With a welcome tab, one session and two
        // snapshots open, the totals reported are 4, 1 and 2.
        for (int index = 0; index < count; ++index) {
            JComponent tab = getTab(index);
            if (tab instanceof ProfiledAppPanel) {
                ++sessionTabs;
            }

            if (tab instanceof TabbedWindow) {
                ++windowTabs;
            }
        }

        UsageStatistics statistics = UsageStatistics.getInstance();
        statistics.recordMaxValue("tabs", "maxTotal", getTabCount());
        statistics.recordMaxValue("tabs", "maxSessions", sessionTabs);
        statistics.recordMaxValue("tabs", "maxSnapshot", windowTabs);
    }

    public int getSelectedIndex() {
        if (selected == null) {
            return -1;
        } else {
            // The lookup compares by identity. If selected is not among the tabs, that breaks this
            // class's own invariant, and an exception is thrown rather than returning -1.
            for (int index = 0; index < tabComponents.size(); ++index) {
                if (tabComponents.get(index) == selected) {
                    return index;
                }
            }

            throw new UnsupportedOsException(selected);
        }
    }

    @Nullable
    public JComponent getSelected() {
        return selected;
    }

    private void updateTabSelection() {
        for (int index = 0; index < getTabCount(); ++index) {
            // Sets every button's selected state, so exactly one button shows as selected whenever
            // selected is one of the tabs.
            tabButtons.get(index).setSelected(tabComponents.get(index) == selected);
        }

    }

    public void refreshTabIcon(@NotNull ProfiledAppPanel panel) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Matches by identity and does nothing when the panel is not one of the tabs.
            for (int i = 0; i < getTabCount(); ++i) {
                if (tabComponents.get(i) == panel) {
                    tabButtons.get(i).refreshIcon();
                    break;
                }
            }

        }
    }

    /**
     * Selects c when it is one of the tabs; any other component is ignored.
     */
    public void setSelectedComponent(@NotNull Component c) {
        if (c instanceof JComponent && tabComponents.contains(c)) {
            select((JComponent) c);
        }
    }

    public void select(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            try {
                // This return is inside the try, so the finally block still runs: the title, help
                // bar, button states and layout are refreshed even when the tab was already
                // selected.
                if (selected == component) {
                    return;
                }

                if (selected != null) {
                    selected.setVisible(false);
                }

                selected = component;
                selected.setVisible(true);
                // Focus is restored in this order: the last focus owner recorded for this tab,
                // then the first focusable descendant, and finally the component's default focus.
                WeakReference reference = focusOwners.get(component);
                Component focusOwner = reference != null ? (Component) reference.get() : null;
                if (focusOwner != null) {
                    SwingUtils.requestFocusSafely(focusOwner);
                } else {
                    JComponent focusable = SwingUtils.findFocusableComponent(component);
                    if (focusable != null) {
                        SwingUtils.requestFocusSafely(focusable);
                    } else {
                        ComponentUtils.requestDefaultFocus(component);
                    }
                }
            } finally {
                // Because this is in finally, the window title and help bar visibility stay in
                // step with the tab set even if a focus request throws.
                controller.updateTitle();
                HelpBar helpBar = controller.getToolBar();
                boolean visible = !controller.hasNoTabs();
                helpBar.getPanel().setVisible(visible);
                updateTabSelection();
                revalidate();
                repaint();
            }

        }
    }

    private int indexOf(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Same identity search as getSelectedIndex. Removing a component that is not a tab
            // ends in the exception below.
            for (int i = 0; i < getTabCount(); ++i) {
                if (getTab(i) == component) {
                    return i;
                }
            }

            throw new UnsupportedOsException(component);
        }
    }

    public void removeTab(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // wasSelected is captured before the lists change. Until the select call below,
            // selected still refers to the removed component, so select sees a different
            // component, hides the removed one and shows its replacement.
            focusOwners.remove(component);
            boolean wasSelected = component == selected;
            int index = indexOf(component);
            TabButton tabButton = tabButtons.remove(index);
            tabStrip.remove(tabButton);
            // The component must sit at the same index as its button. Checks.fail is reached if
            // the parallel lists have drifted apart, or if the last tab has just been removed.
            if (tabComponents.remove(index) != component) {
                Checks.fail();
            }

            if (tabComponents.isEmpty()) {
                Checks.fail();
            }

            contentPanel.remove(component);
            if (wasSelected) {
                // Selection moves to the left neighbour. Removing the selected tab at index 2
                // selects the tab now at index 1. Removing index 0 selects the tab that moved into
                // index 0.
                select(tabComponents.get(Math.max(0, index - 1)));
            }

            validate();
            repaint();
        }
    }

    @Nullable
    private MenuAction createAction(@NotNull final JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ButtonTheme plainTheme;
            MenuAction menuAction;
            // The close action depends on the kind of tab. A snapshot window closes its snapshot
            // through the session registry, a session panel closes its session, and any other tab
            // except a welcome panel is removed directly.
            if (component instanceof TabbedWindow) {
                menuAction = new MenuAction() {
                    @Override
                    public void performAction(@NotNull ActionContext context) {
                        if (context == null) {
                            throw new IllegalArgumentException("Parameter 1 must not be null");
                        } else {
                            CloseSnapshotAction.closeSnapshot(host.getSessionRegistry(), ((TabbedWindow) component).getContext());
                        }
                    }
                };
            } else if (component instanceof ProfiledAppPanel) {
                menuAction = new MenuAction() {
                    @Override
                    public void performAction(@NotNull ActionContext context) {
                        if (context == null) {
                            throw new IllegalArgumentException("Parameter 1 must not be null");
                        } else {
                            CloseSessionAction.closeSession((ProfiledAppPanel) component);
                        }
                    }
                };
            } else {
                if (component instanceof WelcomePanel || component instanceof WelcomeContainer) {
                    return null;
                }

                menuAction = new MenuAction() {
                    @Override
                    public void performAction(@NotNull ActionContext context) {
                        if (context == null) {
                            throw new IllegalArgumentException("Parameter 1 must not be null");
                        } else {
                            removeTab(component);
                        }
                    }
                };
            }

            plainTheme = Theme.plainTheme;
            // All three close actions share the same 8-pixel cross icon in hover colours, inside a
            // 16 by 16 icon area.
            menuAction.setSmallIcon(new CrossIcon(8, plainTheme.getHoverColors()));
            menuAction.setIconSize(new Dimension(16, 16));
            return menuAction;
        }
    }

    @Nullable
    private ActionGroup createMenu(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ActionGroup menu = new ActionGroup();
            // A snapshot window's menu has: compare this snapshot; a separator; three file actions
            // for the snapshot's file; a separator; and close.
            if (component instanceof TabbedWindow window) {
                Database database = window.getContext();
                File file = database.requireFile();
                menu.add(new SessionMenuAction(database));
                menu.add(ActionGroup.BLANK_SEPARATOR);
                menu.add(new WelcomePanel.ShowHelpAction(file));
                menu.add(new WelcomePanel.CopyPathAction(file));
                menu.add(new WelcomePanel.ExtractSnapshotAction(host, file));
                menu.add(ActionGroup.BLANK_SEPARATOR);
                menu.add(new SnapshotAction(database));
            } else if (component instanceof ProfiledAppPanel) {
                // Session panels get a one-entry menu that closes the session, the same as their
                // cross button.
                menu.add(new ComponentCloseAction((ProfiledAppPanel) component));
            } else {
                if (component instanceof WelcomePanel || component instanceof WelcomeContainer) {
                    return null;
                }

                menu.add(new CloseAction(component));
            }

            return menu;
        }
    }

    /**
     * Which views a snapshot window gets depends on what the snapshot holds. For an HPROF snapshot, the
     * views are memory telemetry, threads, inspections (not for JFR snapshots) and summary.
     * For other snapshots (not HPROF, threads or Portable Heap Dump), the views are CPU, threads, deadlocks, memory
     * telemetry, garbage, monitors, exceptions, telemetry, events, inspections and summary.
     * Garbage and inspections appear only for non-JFR snapshots. Monitors and exceptions appear only
     * when their state is enabled. SummaryPage is added last in every branch.
     */
    private static TabbedWindow createTab(@NotNull AppComponent2 host, @NotNull Database database) {
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (database == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            TabbedWindow window = new TabbedWindow(host, database);
            boolean isHprof;
            // Portable Heap Dump snapshots get only memory telemetry, inspections and summary.
            // This check runs before the HPROF and thread checks.
            if (database.isPhd()) {
                new MemoryTelemetryAction(host).performAction(window);
                new InspectionsView(host).performAction(window);
                (new SummaryPage(host)).performAction(window);
                window.setSelectedIndex(0);
                return window;
            } else if (database.hasThreads()) {
                new CpuViewAction(host).performAction(window);
                new ThreadsPage(host).performAction(window);
                (new SummaryPage(host)).performAction(window);
                window.setSelectedIndex(0);
                return window;
            } else {
                // Only this branch checks for HPROF; the Portable Heap Dump and thread checks take
                // precedence.
                isHprof = database.isHprofVanilla();
                if (!isHprof) {
                    new CpuViewAction(host).performAction(window);
                    (new ThreadsPage(host)).performAction(window);
                    new DeadlocksViewAction(host).performAction(window);
                }

                new MemoryTelemetryAction(host).performAction(window);
                // HPROF snapshots use ThreadsView here, while the other branches use ThreadsPage.
                if (isHprof) {
                    (new ThreadsView(host)).performAction(window);
                }

                if (!isHprof) {
                    if (!database.isJfr()) {
                        (new GarbageView(host)).performAction(window);
                    }

                    if (database.getState().getMonitorsState().isEnabled()) {
                        new MonitorsPage(host).performAction(window);
                    }

                    if (database.getState().getExceptionsState().isEnabled()) {
                        new ExceptionsView(host).performAction(window);
                    }

                    new TelemetryPage(host).performAction(window);
                    new EventsView(host).performAction(window);
                }

                if (!database.isJfr()) {
                    new InspectionsView(host).performAction(window);
                }

                (new SummaryPage(host)).performAction(window);
                window.setSelectedIndex(0);
                return window;
            }
        }
    }

    private JComponent createTabFor(@NotNull Database database) {
        if (database == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // The icon comes from the snapshot header and uses the host's thread pool. The tab
            // title is the display name of the snapshot file.
            Icon icon = database.getHeader().getIcon(host.getThreadPool());
            TabbedWindow window = createTab(host, database);
            // addTab already selects the new window, so when onSnapshotOpened later calls select
            // with it, select takes its early return and only refreshes the UI.
            addTab(FileUtils.getDisplayName(database.requireFile().getName()), icon, window);
            return window;
        }
    }

    /**
     * Compare action for one snapshot's popup menu. It always compares against this tab's
     * database, whatever the action context holds.
     */
    private final class SessionMenuAction extends CompareSnapshotAction {
        @NotNull
        private final Database session;

        public SessionMenuAction(@NotNull Database session) {
            super(host);
            if (session == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                this.session = session;
                copyFrom(new CompareSnapshotAction(host));
            }
        }

        @Override
        protected Database getSelectedSnapshot(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                return session;
            }
        }
    }

    /**
     * Popup entry that closes one session panel, the same way as its cross button.
     */
    private static final class ComponentCloseAction extends MenuAction {
        @NotNull
        private final ProfiledAppPanel component;

        public ComponentCloseAction(@NotNull ProfiledAppPanel component) {
            super();
            if (component == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                this.component = component;
                copyFrom(new CloseSessionAction());
            }
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                CloseSessionAction.closeSession(component);
            }
        }
    }

    /**
     * Popup entry that closes this tab's snapshot through the session registry, the same way as
     * its cross button.
     */
    private final class SnapshotAction extends MenuAction {
        @NotNull
        private final Database session;

        public SnapshotAction(@NotNull Database session) {
            super();
            if (session == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                this.session = session;
                copyFrom(new CloseSnapshotAction(host.getSessionRegistry()));
            }
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                CloseSnapshotAction.closeSnapshot(host.getSessionRegistry(), session);
            }
        }
    }

    /**
     * Popup entry for tabs that are neither snapshots, sessions nor welcome panels; it removes the
     * tab without any further cleanup.
     */
    private final class CloseAction extends MenuAction {
        @NotNull
        private final JComponent component2;

        public CloseAction(@NotNull JComponent component2) {
            super();
            if (component2 == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                this.component2 = component2;
                setText("Close{C}");
            }
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                removeTab(component2);
            }
        }
    }

    private final class SessionListener implements SnapshotManager.SnapshotListener {
        @Override
        public void onSnapshotOpened(@NotNull Database database) {
            if (database == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                // The tab is built and added through EventDispatch.runOnEdtSync, which keeps Swing
                // component creation on the event dispatch thread.
                EventDispatch.runOnEdtSync(() -> {
                    JComponent component = createTabFor(database);
                    select(component);
                });
            }
        }

        @Override
        public void onSnapshotClosed(@NotNull Database database) {
            if (database == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                // Matches by Database.equals rather than identity and removes only the first
                // match. A closed snapshot with no tab ends in the exception below.
                for (int index = 0; index < getTabCount(); ++index) {
                    JComponent component = getTab(index);
                    if (component instanceof TabbedWindow window && window.getContext().equals(database)) {
                        removeTab(window);
                        return;
                    }
                }

                throw new UnsupportedOsException(database);
            }
        }
    }

    /**
     * One vertical tab: a label rotated to read bottom-to-top, an optional close button above it,
     * and a rounded background whose colours animate on hover.
     */
    static final class TabButton extends JComponent {
        @Nullable
        private final ToolbarButton menuButton;
        @Nullable
        private final ImageSet icon;
        private Animator painter;
        private GradientBlend normalBackground;
        private GradientBlend selectedBackground;
        private ColorBlend borderPainter;
        private boolean isSelected;
        @NotNull
        private final RotatedLabel label;

        TabButton(@NotNull String title, @Nullable Icon icon, @Nullable MenuAction menuAction, @Nullable ActionGroup menu) {
            super();
            if (title == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                setLayout(new GridBagLayout());
                // The icon is stored as the second variant of its multi-scale form, so refreshIcon
                // can later fetch its cached variant. Without an icon, a 0 by 16 blank icon takes
                // its place.
                this.icon = icon != null ? IconScaler.toMultiScale(icon).getVariantSecond() : null;
                Icon labelIcon = this.icon != null ? this.icon : new BlankIcon(0, 16);
                label = new RotatedLabel(title, labelIcon) {
                    @Override
                    public void updateUI() {
                        super.updateUI();
                        updateForeground();
                    }
                };
                label.setOrientation(RotatedLabel.Orientation.BOTTOM_TO_TOP);
                // With a gap g between icon and text, the label's top inset is 7 + g without a
                // close button. With one it becomes 7 + g - (2 + g) = 5, since the button above
                // already has its own insets.
                int insetTop = 7 + label.getIconTextGap();
                int row = 0;
                if (menuAction != null) {
                    menuButton = new ToolbarButton(menuAction);
                    add(menuButton, new GridConstraints(0, row++, 1, 1, 1.0D, 0.0D, Position.CENTER, Fill.NONE, new Insets(5, 3, 2, 3)));
                    insetTop -= 2 + label.getIconTextGap();
                } else {
                    menuButton = null;
                }

                add(label, new GridConstraints(0, row, 1, 1, 1.0D, 1.0D, Position.CENTER, Fill.BOTH, new Insets(insetTop, 3, 7, 3)));
                if (menu != null) {
                    FileChooserHelper.setPopupActions(this, menu);
                }

                // Tooltips for this button are placed to its right; TabLayout sets the full title
                // as the tooltip when the button is shrunk.
                ComponentDecorator.getInstance().setAnchor(this, LabelPosition.RIGHT);
                this.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseEntered(@NotNull MouseEvent event) {
                        if (event == null) {
                            throw new IllegalArgumentException("Parameter 1 must not be null");
                        } else {
                            // The listener reads the painter field when each event arrives, so it
                            // uses the Animator that updateUI most recently created.
                            painter.transition(true);
                        }
                    }

                    @Override
                    public void mouseExited(@NotNull MouseEvent event) {
                        if (event == null) {
                            throw new IllegalArgumentException("Parameter 1 must not be null");
                        } else {
                            painter.transition(false);
                        }
                    }
                });
                // JComponent's constructor does not call updateUI, so this call is what creates
                // painter and the colour blends before the first paint or mouse event.
                this.updateUI();
            }
        }

        @Override
        public void updateUI() {
            super.updateUI();
            // Rebuilt on every look-and-feel change so the blends pick up the current UIManager
            // and theme colours. Each animation frame just repaints the button.
            this.painter = new Animator(this) {
                @Override
                public void onFrame() {
                    TabButton.this.repaint();
                }
            };
            Theme.ButtonPalette buttonTheme = Theme.buttonTheme;
            // The unselected background starts as a fully transparent copy of the panel colour, so
            // only hovering makes it visible. It blends toward the pressed-button colours.
            this.normalBackground = new GradientBlend(this.painter, new ColorPair(Theme.withAlpha(UIManager.getColor("Panel.background"), 0), Theme.withAlpha(UIManager.getColor("Panel.background"), 0)), buttonTheme.pressedButton);
            this.selectedBackground = new GradientBlend(this.painter, buttonTheme.defaultButton, buttonTheme.pressedButton);
            this.borderPainter = new ColorBlend(this.painter, Theme.withAlpha(buttonTheme.disabledBackground, 150), buttonTheme.pressedGray);
        }

        void setSelected(boolean selected) {
            isSelected = selected;
            updateForeground();
        }

        private void updateForeground() {
            // The label may not be assigned yet while its own constructor runs updateUI
            if (label != null) {
                label.setForeground(isSelected ? Theme.buttonTheme.textPair : Theme.buttonTheme.foreground);
            }

        }

        @NotNull
        private Color getBorderColor() {
            // A selected tab has a fixed border colour. An unselected tab takes its colour from
            // the hover-animated border blend.
            if (isSelected) {
                ColorUIResource borderGray = Theme.buttonTheme.borderGray;
                if (borderGray != null) {
                    return borderGray;
                }
            } else {
                Color color = this.borderPainter.getColor();
                if (color != null) {
                    return color;
                }
            }

            throw new IllegalStateException("Method must not return null");
        }

        void refreshIcon() {
            if (icon != null) {
                // Replaces the label icon with the cached variant of the stored image set. Tabs
                // created without an icon are left as they are.
                label.setIcon(IconScaler.toMultiScale(icon).getCachedVariant());
            }

        }

        @Override
        protected void paintComponent(Graphics graphics) {
            // super.paintComponent is not called, so the button paints its whole background
            // itself. The try block closes the wrapped context after drawing.
            try (GraphicsContext context = GraphicsContext.wrap(graphics)) {
                context.enableAntialiasing();
                ColorPair colors = isSelected ? selectedBackground.getGradient() : normalBackground.getGradient();
                // The gradient runs horizontally across the width and animates between the normal
                // or selected colour pair and the pressed colours as the mouse hovers.
                context.setPaint(new GradientPaint(0.0F, 0.0F, colors.primaryColor, getWidth() - 1, 0.0F, colors.secondaryColor));
                // Width and height are reduced by one so that the outline drawn next stays inside
                // the component bounds.
                context.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
                context.setColor(getBorderColor());
                context.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
            }
        }
    }

    /**
     * Stacks the tab buttons from top to bottom at the full inner width of the strip, with a gap
     * between them. It shrinks the buttons when they do not fit, but never below MIN_HEIGHT.
     */
    private final class TabLayout implements LayoutManager {
        private static final int MIN_HEIGHT = 30;

        private TabLayout() {
        }

        public void addLayoutComponent(String name, Component component) {
        }

        public void removeLayoutComponent(Component component) {
        }

        @Override
        public Dimension preferredLayoutSize(Container container) {
            int maxWidth = 0;
            int totalHeight = 0;

            for (TabButton tabButton : tabButtons) {
                Dimension preferredSize = tabButton.getPreferredSize();
                maxWidth = Math.max(maxWidth, preferredSize.width);
                totalHeight += preferredSize.height;
            }

            // n buttons have n - 1 gaps, and zero buttons have none. Heights of 100, 120 and 80
            // with a gap of 4 give 308, before the strip insets are added.
            int height = totalHeight + this.getGap() * Math.max(tabButtons.size() - 1, 0);
            Insets insets = tabStrip.getInsets();
            return new Dimension(maxWidth + insets.left + insets.right, height + insets.top + insets.bottom);
        }

        private int getGap() {
            return FontDerivation.getCellSize().unit / 2;
        }

        @Override
        public Dimension minimumLayoutSize(@NotNull Container container) {
            if (container == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                // Keeps the preferred width but reports a minimum height of zero, so the strip can
                // be squeezed vertically and layoutContainer then shrinks the buttons.
                Dimension dimension = preferredLayoutSize(tabStrip);
                return new Dimension(dimension.width, 0);
            }
        }

        @Override
        public void layoutContainer(@NotNull Container container) {
            if (container == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                Insets insets = tabStrip.getInsets();
                int gap = getGap();
                int availableHeight = container.getHeight() - insets.top - insets.bottom - (tabButtons.size() - 1) * gap;
                int height = preferredLayoutSize(container).height;
                // Shrink all buttons proportionally when they do not fit
                double scale;
                if (availableHeight < height) {
                    scale = Math.min((double) availableHeight / (double) height, 1.0D);
                } else {
                    scale = 1.0D;
                }

                int left = insets.left;
                int top = insets.top;
                // Every button gets the same width: the strip's current width minus its left and
                // right insets.
                int width = tabStrip.getWidth() - insets.left - insets.right;

                for (TabButton tabButton : tabButtons) {
                    int preferredHeight = tabButton.getPreferredSize().height;
                    // Each button keeps at least MIN_HEIGHT even when scaled, so a tall stack can
                    // run past the bottom of the strip. A 100-pixel button at scale 0.2 gets 30,
                    // not 20.
                    int max = Math.max(MathUtils.toInt(preferredHeight * scale), MIN_HEIGHT);
                    tabButton.setBounds(left, top, width, max);
                    top += max + gap;
                    // A shrunken button shows its full title as a tooltip
                    ComponentDecorator.getInstance().setText(tabButton, max < preferredHeight ? tabButton.label.getText() : null);
                }

            }
        }
    }
}
