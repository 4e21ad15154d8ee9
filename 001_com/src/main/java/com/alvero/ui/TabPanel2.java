/*
 * Shows open database sessions as a vertical strip of tab buttons on the left, with the selected
 * session panel filling the area on the right. Session-manager open and close streams are
 * delivered on the event thread, where they add or remove tabs. The lists tabs and components stay
 * index-aligned: entry i of each is the button and the panel of the same tab. A global
 * permanent-focus listener remembers the last focused component inside each tab, so that select
 * can restore focus when the tab is shown again. TabButton paints its own hover-animated
 * background, and TabLayout stacks the buttons, shrinking them in proportion when space runs
 * short.
 */
package com.alvero.ui;

import com.alvero.actions.CloseSessionAction;
import com.alvero.actions.CloseSnapshotAction;
import com.alvero.actions.CompareSnapshotAction;
import com.alvero.agent.session.AgentSession;
import com.alvero.agent.session.ConnectionState;
import com.alvero.agent.session.ConnectionStateListener;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.snapshot.Database;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.FileUtils;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolButton;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.AncestorBinding;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.ai.button.Animator;
import com.alvero.ae.ai.button.ColorBorder;
import com.alvero.ae.ai.button.ColorPair;
import com.alvero.ae.ai.button.ColorTween;
import com.alvero.ae.ai.button.GradientTween;
import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.theme.laf.ButtonTheme;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.ae.ai.svgicons.IconHelper;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.ae.welcome.SessionPanel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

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
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public final class TabPanel2 extends JPanel {
    @NotNull
    private final ServiceComponent controller;
    @NotNull
    private final MainFrame toolbar;
    @NotNull
    private final JPanel buttonPanel;
    @NotNull
    private final JPanel contentPanel;
    @NotNull
    private final ArrayList<TabButton> tabs = new ArrayList<>();
    @NotNull
    private final ArrayList<JComponent> components = new ArrayList<>();
    @NotNull
    private final CompositeDisposable disposables;
    @Nullable
    private JComponent selected;
    @NotNull
    private final WeakHashMap<Component, WeakReference<Component>> focusOwners = new WeakHashMap<>();
    @NotNull
    private final PropertyChangeListener focusListener;

    public TabPanel2(@NotNull ServiceComponent controller, @NotNull MainFrame toolbar) {
        super(new BorderLayout());
        this.controller = controller;
        this.toolbar = toolbar;

        buttonPanel = new JPanel(new TabLayout());
        // Half the cell padding, used as the strip's inner margin on every side; TabLayout uses
        // the same value as the gap between buttons.
        int b = DefaultFonts.getCellSize().padding / 2;

        // A one-pixel grid-coloured line on the right edge separates the strip from the content.
        buttonPanel.setBorder(new CompoundBorder(new ColorBorder(ThemeColors.gridColor, 0, 0, 0, 1),
            new EmptyBorder(b, b, b, b)));
        add(buttonPanel, BorderLayout.WEST);

        contentPanel = new JPanel() {
            @Override
            public void doLayout() { // visible components fill the whole panel
                for (int i = 0, size = getComponentCount(); i < size; i++) {
                    Component component = getComponent(i);
                    if (component.isVisible())
                        component.setBounds(0, 0, getWidth(), getHeight());
                }
            }
        };
        add(contentPanel, BorderLayout.CENTER);
        focusListener = event -> {
            Component newFocusOwner = (Component) event.getNewValue();
            // The new value is null when focus leaves the application, and then the remembered
            // owners are kept unchanged.
            if (newFocusOwner == null)
                return;

            // Tabs do not nest, so the first panel that contains the new owner is the only match.
            for (JComponent component : components) {
                if (SwingUtilities.isDescendingFrom(newFocusOwner, component)) {
                    focusOwners.put(component, new WeakReference<>(newFocusOwner));
                    break;
                }
            }
        };

        new AncestorBinding<>(this, MenuKeys.dataSource, () -> this);

        // observeOn moves delivery onto the event thread, which Swing needs and which
        // onSessionClosed asserts.
        Disposable sessionOpened = this.controller.getSessionManager().observeOpened()
            .observeOn(EventQueueScheduler.getInstance())
            .subscribe(this::onSessionOpened);
        Disposable snapshotClosed = this.controller.getSessionManager().observeClosed()
            .observeOn(EventQueueScheduler.getInstance())
            .subscribe(this::onSessionClosed);
        // Both subscriptions are created once in the constructor; once disposed, a
        // CompositeDisposable also disposes anything added to it later.
        disposables = new CompositeDisposable(sessionOpened, snapshotClosed);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The focus listener is attached only while displayable, and removeNotify detaches it, so
        // the global focus manager does not keep this panel reachable.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addPropertyChangeListener("permanentFocusOwner", focusListener);
    }

    @Override
    public void removeNotify() {
        disposables.dispose();
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .removePropertyChangeListener("permanentFocusOwner", focusListener);
        super.removeNotify();
    }

    private void onSessionOpened(@NotNull Database database) {
        // Any type other than LIVE or SNAPSHOT throws, so no tab is created for it.
        switch (database.getType()) {
            case LIVE:
                addLiveTab(database);
                break;
            case SNAPSHOT:
                addSnapshotTab(database);
                break;
            default:
                throw new UnexpectedValueException(database.getType());
        }
    }

    private void addLiveTab(@NotNull Database database) {
        SessionPanel panel = SessionPanel.create(controller, database);
        // This local shadows the controller field, which is why the icon set is read through
        // this.controller.
        AgentSession controller = database.requireLiveController();
        addTab(controller.getAgentInfo().getAppName(), this.controller.getIconSet().liveIcon, panel);
        select(panel);
        // On each state change the listener checks whether the session has terminated; if so it
        // dims the tab icon and unregisters itself.
        ConnectionStateListener stateListener = new ConnectionStateListener() {
            @Override
            public void controllerStateChanged(@NotNull ConnectionState state) {
                reattachListener(panel, this);
            }
        };
        controller.addListener(stateListener);
        // Checking once right away covers a session that terminated before the listener was added,
        // since no further event would arrive for it.
        reattachListener(panel, stateListener);
    }

    private void addSnapshotTab(@NotNull Database database) {
        // The tab title is the snapshot file's base name, and its icon comes from the snapshot
        // header.
        String name = FileUtils.getBaseName(database.requireFile().getName());
        Icon icon = database.getHeader().getIcon(this.controller.getIconSet());
        SessionPanel panel = SessionPanel.create(controller, database);
        addTab(name, icon, panel);
        select(panel);
    }

    @Guarded
    private void onSessionClosed(@NotNull Database database) {
        Preconditions2.assertOnEventThread();

        // Matches by identity with the closed database and removes at most one tab; a database
        // with no tab leaves the panel unchanged.
        for (int i = getTabCount() - 1; i >= 0; i--) {
            JComponent component = getTab(i);
            if (component instanceof SessionPanel) {
                SessionPanel panel = (SessionPanel) component;
                if (panel.getInfo() == database) {
                    removeTab(component);
                    break;
                }
            }
        }
    }

    @Guarded
    @Nullable
    public SessionPanel findTab(@NotNull Database database) {
        Preconditions2.assertOnEventThread();

        for (int i = getTabCount() - 1; i >= 0; i--) {
            JComponent component = getTab(i);
            if (component instanceof SessionPanel) {
                SessionPanel panel = (SessionPanel) component;
                if (panel.getInfo() == database) {
                    select(component);
                    return panel;
                }
            }
        }
        return null;
    }

    public int getTabCount() {
        return components.size();
    }

    @NotNull
    public JComponent getTab(int index) {
        return components.get(index);
    }

    /**
     * Despite its name, this only acts when the session is TERMINATED; in any other state it does
     * nothing and the listener stays registered.
     */
    private void reattachListener(@NotNull SessionPanel panel, @NotNull ConnectionStateListener listener) {
        AgentSession state = panel.getInfo().requireLiveController();
        if (state.getState() == ConnectionState.TERMINATED) {
            updateTabIcon(panel);
            state.removeListener(listener);
        }
    }

    public void addTab(@NotNull String title, @Nullable Icon icon, @NotNull JComponent panel) {
        // The action is null for welcome components, so their button has no close control, and
        // their menu is null as well.
        TabButton button = new TabButton(title, icon, createTabAction(panel), createTabMenu(panel));
        tabs.add(button);
        buttonPanel.add(button, new GridConstraints(0, tabs.size(), 1, 1, 0, 0, Anchor.CENTER, Fill.NONE, new Insets(5, 2, 0, 2)));
        contentPanel.add(panel);

        // A left click selects the tab, and a middle click runs the button's close action the same
        // way a click on it would.
        button.addMouseListener(new MouseAdapter2() {
            @Override
            public void onLeftClick(@NotNull MouseEvent event) {
                select(panel);
            }

            @Override
            public void onMiddleClick(@NotNull MouseEvent event) {
                ToolButton actionButton = button.actionButton;
                if (actionButton != null) {
                    AppAction action = Preconditions2.requireNonNull(actionButton.getAction());
                    action.perform(new ActionContext(actionButton));
                }
            }
        });
        // The panel goes into components before select runs, because updateSelectionState walks
        // tabs and components by the same index.
        components.add(panel);
        select(panel);
        // Counts the session tabs so that usage statistics can record the peak total and peak
        // database tab counts under "tabs".
        int totalTabs = getTabCount();
        int databaseTabs = 0;
        for (int i = 0; i < totalTabs; i++) {
            if (getTab(i) instanceof SessionPanel)
                databaseTabs++;
        }
        ActionDispatcher dispatcher = ActionDispatcher.getInstance();
        dispatcher.recordMaxValue("tabs", "maxTotal", getTabCount());
        dispatcher.recordMaxValue("tabs", "maxDb", databaseTabs);
    }

    /**
     * Linear search by identity; it throws if the selected panel is no longer among the tabs.
     */
    public int indexOfSelected() {
        if (selected == null)
            return -1;
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i) == selected)
                return i;
        }
        throw new UnexpectedValueException(selected);
    }

    @Nullable
    public JComponent getSelected() {
        return selected;
    }

    private void updateSelectionState() {
        // Each button's highlight is set to match whether its panel is the selected one.
        for (int i = 0; i < getTabCount(); i++)
            tabs.get(i).setSelected(components.get(i) == selected);
    }

    private void updateTabIcon(@NotNull SessionPanel component) {
        for (int i = 0; i < getTabCount(); i++) {
            JComponent tabComponent = components.get(i);
            if (tabComponent == component) {
                tabs.get(i).refreshIcon();
                break;
            }
        }
    }

    /**
     * Selects c when it is one of the tabs; any other component is ignored.
     */
    public void setSelectedComponent(@NotNull Component c) {
        if (c instanceof JComponent && components.contains(c)) {
            select((JComponent) c);
        }
    }

    /**
     * Returning early when the component is already selected still runs the finally block, so the
     * title, help bar and highlights refresh on every call.
     */
    public void select(@NotNull JComponent component) {
        try {
            if (selected == component)
                return;
            // Hiding the previous panel means contentPanel's doLayout sizes only the new one.
            if (selected != null)
                selected.setVisible(false);
            selected = component;
            selected.setVisible(true);
            // set focus
            WeakReference<Component> weakFocusOwner = focusOwners.get(component);
            Component focusOwner = weakFocusOwner != null ? weakFocusOwner.get() : null;
            if (focusOwner != null) {
                SwingUtils2.focusComponent(focusOwner);
            } else {
                JComponent defaultOwner = SwingUtils2.findFocusTarget(component);
                if (defaultOwner != null)
                    SwingUtils2.focusComponent(defaultOwner);
                else
                    SwingUtils.requestInitialFocus(component);
            }
        } finally {
            toolbar.updateTitle();
            // This local shadows the toolbar field; the field, a MainFrame, supplies the help bar.
            HelpBar toolbar = this.toolbar.getToolbar();
            boolean historyNotEmpty = !this.toolbar.isHistoryEmpty();
            // The help bar panel is shown only when the frame's history is not empty.
            toolbar.getPanel().setVisible(historyNotEmpty);
            updateSelectionState();
            revalidate();
            repaint();
        }
    }

    private int indexOf(@NotNull JComponent component) {
        for (int i = 0; i < getTabCount(); i++) {
            if (getTab(i) == component) {
                return i;
            }
        }
        throw new UnexpectedValueException(component);
    }

    public void removeTab(@NotNull JComponent component) {
        // The remembered focus owner is dropped first, so a later tab that reuses this component
        // starts fresh.
        focusOwners.remove(component);
        boolean wasSelected = component == selected;
        // indexOf throws for a component that is not a tab, before any list is changed.
        int index = indexOf(component);
        TabButton button = tabs.remove(index);
        buttonPanel.remove(button);
        JComponent removed = components.remove(index);
        Preconditions2.requireTrue(removed == component);
        // At least one tab must remain, so removing the only tab fails here.
        Preconditions2.requireNonEmpty(components);
        contentPanel.remove(component);
        if (wasSelected)
            select(components.get(Math.max(0, index - 1)));
        validate();
        repaint();
    }

    @Nullable
    private AppAction createTabAction(@NotNull JComponent component) {
        // Session tabs close through the session manager, whose closed event then removes the tab
        // in onSessionClosed; other tabs remove themselves directly.
        AppAction tabAction;
        if (component instanceof SessionPanel) {
            SessionPanel panel = (SessionPanel) component;
            tabAction = new AppAction() {
                @Override
                public void perform(@NotNull ActionContext context) {
                    controller.getSessionManager().close(panel.getInfo());
                }
            };
        } else if (component instanceof WelcomePanel || component instanceof WelcomeContainer) {
            return null;
        } else {
            tabAction = new AppAction() {
                @Override
                public void perform(@NotNull ActionContext context) {
                    removeTab(component);
                }
            };
        }
        ButtonTheme buttonTheme = ThemeColors.buttonTheme;
        // An 8-pixel cross drawn in the default button colours, centred in a 16 by 16 icon area.
        tabAction.setSmallIcon(new CrossIcon(8, buttonTheme.getDefaultColors()));
        tabAction.setIconSize(new Dimension(16, 16));
        return tabAction;
    }

    @Nullable
    private ActionGroup createTabMenu(@NotNull JComponent component) {
        ActionGroup menu = new ActionGroup();
        if (component instanceof SessionPanel) {
            Database database = ((SessionPanel) component).getInfo();
            // A LIVE session gets only its close entry, and a SNAPSHOT gets compare, file and
            // close entries split by separators; any other type gets a plain close-tab entry.
            switch (database.getType()) {
                case LIVE:
                    menu.add(new LiveSessionAction(database));
                    break;
                case SNAPSHOT:
                    File snapshotFile = database.requireFile();
                    menu.add(new SessionSource(database));
                    menu.add(ActionGroup.DEFAULT_SEPARATOR);
                    menu.add(new WelcomePanel.ShowFileAction(snapshotFile));
                    menu.add(new WelcomePanel.CopyPathAction(snapshotFile));
                    menu.add(new WelcomePanel.ExtractSnapshotAction(controller, snapshotFile));
                    menu.add(ActionGroup.DEFAULT_SEPARATOR);
                    menu.add(new SnapshotSessionAction(database));
                    break;
                default:
                    menu.add(new CloseTabAction(component));
                    break;
            }
        } else if (component instanceof WelcomePanel || component instanceof WelcomeContainer) {
            return null;
        } else {
            menu.add(new CloseTabAction(component));
        }
        return menu;
    }

    /**
     * Compare action tied to one snapshot: it ignores what the context selects and always returns
     * the database it was built for.
     */
    private final class SessionSource extends CompareSnapshotAction {
        @NotNull
        private final Database session2;

        public SessionSource(@NotNull Database session) {
            super(controller);
            session2 = session;
            // Copies settings through copyFrom from a freshly built CompareSnapshotAction.
            copyFrom(new CompareSnapshotAction(controller));
        }

        @Override
        protected Database findSelectedSnapshot(@NotNull ActionContext context) {
            return session2;
        }
    }

    /**
     * Closes one specific live session; its settings are copied from a CloseSessionAction.
     */
    private final class LiveSessionAction extends AppAction {
        @NotNull
        private final Database session;

        public LiveSessionAction(@NotNull Database session) {
            this.session = session;
            copyFrom(new CloseSessionAction(controller.getSessionManager()));
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            controller.getSessionManager().close(session);
        }
    }

    /**
     * Closes one specific snapshot; its settings are copied from a CloseSnapshotAction.
     */
    private final class SnapshotSessionAction extends AppAction {
        @NotNull
        private final Database session;

        public SnapshotSessionAction(@NotNull Database session) {
            this.session = session;
            copyFrom(new CloseSnapshotAction(controller.getSessionManager()));
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            controller.getSessionManager().close(session);
        }
    }

    /**
     * Menu entry that removes a tab that is not a session tab without going through the session
     * manager.
     */
    private final class CloseTabAction extends AppAction {
        @NotNull
        private final JComponent component;

        public CloseTabAction(@NotNull JComponent component) {
            this.component = component;
            setName("Close{C}");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            removeTab(component);
        }
    }

    /**
     * Vertical tab button: an optional close button on top and a rotated label below it, painted
     * with a rounded, animated background.
     */
    static final class TabButton extends JComponent {

        @Nullable
        private final ToolButton actionButton;
        @Nullable
        private final HiDpiIcon iconImage;
        /**
         * Drives the hover tweens. It is recreated on every updateUI, and the mouse listener reads
         * this field each time, so it always reaches the current animator.
         */
        private Animator hoverState;
        private GradientTween normalBackground;
        private GradientTween selectedBackground;
        private ColorTween borderColor;
        private boolean selected;
        @NotNull
        private final RotatableLabel label;

        TabButton(@NotNull String text, @Nullable Icon icon, @Nullable AppAction action, @Nullable ActionGroup menu) {
            setLayout(new GridBagLayout());

            // The normal icon is shown at first. refreshIcon switches it to the disabled variant
            // once a live session has terminated.
            iconImage = icon != null ? IconHelper.toMultiResIcon(icon).getDisabledVariant() : null;
            // When no icon is given, a placeholder icon keeps label sizes consistent; iconImage
            // stays null, so refreshIcon has nothing to swap.
            Icon labelIcon = icon != null ? icon : new DefaultIcons(0, 16);
            label = new RotatableLabel(text, labelIcon) {
                @Override
                public void updateUI() {
                    super.updateUI();
                    updateLabelColor();
                }
            };

            // The text runs bottom to top to fit the narrow vertical strip.
            label.setOrientation(RotatableLabel.TextOrientation.BOTTOM_TO_TOP);

            // Top inset above the label. Without a close button it is 7 plus the icon gap; with
            // one it drops by 2 plus the icon gap, leaving 5 in all cases.
            int gap = 7 + label.getIconTextGap();
            int y = 0;
            if (action != null) {
                actionButton = new ToolButton(action);
                add(actionButton, new GridConstraints(0, y++, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE, new Insets(5, 3, 2, 3)));
                gap -= 2 + label.getIconTextGap();
            } else {
                actionButton = null;
            }

            add(label, new GridConstraints(0, y, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH, new Insets(gap, 3, 7, 3)));

            if (menu != null)
                PopupMenus.attach(this, menu);
            TooltipManager.getInstance().setAnchor(this, LabelPosition.RIGHT);

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(@NotNull MouseEvent e) {
                    hoverState.setActive(true);
                }

                @Override
                public void mouseExited(@NotNull MouseEvent e) {
                    hoverState.setActive(false);
                }
            });
            // JComponent's constructor does not call updateUI, so this call creates the animator
            // and tweens that paintComponent and the mouse listener need.
            updateUI();
        }

        @Override
        public void updateUI() {
            super.updateUI();
            hoverState = new Animator(this) {
                @Override
                public void requestRepaint() {
                    TabButton.this.repaint();
                }
            };
            // A fully transparent panel background, so an unselected tab blends into the strip
            // until it is hovered.
            Color background = ThemeColors.withAlpha(UIManager.getColor("Panel.background"), 0);
            ThemeColors.ButtonPalette palette = ThemeColors.buttonPalette;
            // Hover moves an unselected tab from transparent to the secondary style, and a
            // selected tab from the primary style to the secondary style.
            normalBackground = new GradientTween(hoverState, new ColorPair(background, background), palette.secondaryButtonStyle);
            selectedBackground = new GradientTween(hoverState, palette.primaryButtonStyle, palette.secondaryButtonStyle);
            // The border fades from the button foreground at alpha 150 to the pressed foreground
            // as hover rises.
            borderColor = new ColorTween(hoverState, ThemeColors.withAlpha(palette.buttonForeground, 150), palette.buttonPressedForeground);
        }

        void setSelected(boolean selected2) {
            this.selected = selected2;
            updateLabelColor();
        }

        private void updateLabelColor() {
            // label can still be null when this runs before the field is assigned, for example
            // from the label's own updateUI during its construction.
            if (label != null) {
                ThemeColors.ButtonPalette palette = ThemeColors.buttonPalette;
                label.setForeground(selected
                    ? palette.buttonDefaultText
                    : palette.buttonText);
            }
        }

        @NotNull
        private Color getBorderColor() {
            Color color;
            // A selected tab keeps a fixed border colour and ignores hover.
            if (selected) {
                color = ThemeColors.buttonPalette.buttonHoverForeground;
            } else {
                color = borderColor.getColor();
            }
            return color;
        }

        void refreshIcon() {
            if (iconImage != null) {
                label.setIcon(iconImage);
            }
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            // try-with-resources restores the original graphics state after painting.
            try (RestoringGraphics2D g2 = RestoringGraphics2D.wrap(graphics)) {
                g2.enableAntialiasing();
                ColorPair pair = selected ? selectedBackground.getGradient() : normalBackground.getGradient();
                // The gradient runs horizontally across the button's width.
                GradientPaint gp = new GradientPaint(0, 0, pair.first,
                    getWidth() - 1, 0, pair.second);
                g2.setPaint(gp);
                // Width and height minus one keep the one-pixel outline inside the bounds; both
                // arcs are 4.
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
                g2.setColor(getBorderColor());
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
            }
        }
    }

    /**
     * Stacks the tab buttons top to bottom at full inner width; it reads the tabs list directly,
     * so the add and remove hooks keep no state.
     */
    private final class TabLayout implements LayoutManager {
        private static final int MIN_TAB_HEIGHT = 30;

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Preferred width is the widest button, and preferred height is the sum of button
            // heights plus the gaps and insets. For example, buttons of 60, 80 and 40 with a gap
            // of 3 give 186 plus the insets.
            int width = 0;
            int height = 0;
            for (TabButton tab : tabs) {
                Dimension size = tab.getPreferredSize();
                width = Math.max(width, size.width);
                height += size.height;
            }
            height += getGap() * Math.max(tabs.size() - 1, 0);
            Insets insets = buttonPanel.getInsets();
            return new Dimension(
                width + insets.left + insets.right,
                height + insets.top + insets.bottom);
        }

        private int getGap() {
            return DefaultFonts.getCellSize().padding / 2;
        }

        @Override
        public Dimension minimumLayoutSize(@NotNull Container parent) {
            // A minimum height of zero lets the strip shrink; layoutContainer then scales the
            // buttons down.
            Dimension size = preferredLayoutSize(buttonPanel);
            return new Dimension(size.width, 0);
        }

        @Override
        public void layoutContainer(@NotNull Container parent) {
            Insets insets = buttonPanel.getInsets();
            int gap = getGap();
            int freeSpace = parent.getHeight() - insets.top - insets.bottom - (tabs.size() - 1) * gap;
            int prefHeight = preferredLayoutSize(parent).height;
            // Below the preferred height every button is scaled by freeSpace/prefHeight. For
            // example, 150 over 200 gives 0.75, so an 80-pixel tab becomes 60, while a 30-pixel
            // tab rounds to 23 and is raised back to MIN_TAB_HEIGHT.
            double scale = freeSpace < prefHeight ? Math.min((double) freeSpace / prefHeight, 1) : 1;

            int x = insets.left;
            int y = insets.top;
            int w = buttonPanel.getWidth() - insets.left - insets.right;

            for (TabButton tab : tabs) {
                int prefTabHeight = tab.getPreferredSize().height;
                int tabHeight = Math.max(Utils.roundToInt(prefTabHeight * scale), MIN_TAB_HEIGHT);
                tab.setBounds(x, y, w, tabHeight);
                y += tabHeight + gap;
                // A tooltip with the full label text is set only when the tab was shrunk below its
                // preferred height; otherwise the tooltip is cleared.
                TooltipManager.getInstance().setText(tab, tabHeight < prefTabHeight ? tab.label.getText() : null);
            }
        }
    }
}
