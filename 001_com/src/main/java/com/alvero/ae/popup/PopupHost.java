package com.alvero.ae.popup;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.SubMenu;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.laf.HiDpi;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.Strings;
import com.alvero.ui.FocusLock;
import com.alvero.ui.RowPanel;
import com.alvero.ui.tabs.TabHost;
import com.alvero.snapshot.Database;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Application frame with a fixed content pane and layered pane, a menu bar
 * built from a menu group and window-wide keyboard shortcuts.
 */
public class PopupHost extends JFrame {

    @NotNull
    private String titlePrefix = "";

    @NotNull
    private String titleSuffix = "";

    @NotNull
    private final PopupStack state;

    @Nullable
    private RowPanel header;

    public PopupHost() {
        super();
        setFocusTraversalPolicy(new FocusLock());
        // The window's close button does nothing by itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // The installers call the JFrame setters directly, because the overrides below throw.
        installLayeredPane(new ContainerHost(this));
        installContentPane(new ContentPane());

        ActionContexts.put(rootPane, MenuKeys.appFrame, () -> PopupHost.this);
        updateTitle();
        // State is assigned last, so it is still null during the constructor steps above.
        state = new PopupStack(this);
    }

    @NotNull
    public final PopupStack getWindowState() {
        return state;
    }

    @NotNull
    public final PopupStack getDialogManager() { return getWindowState(); }

    /**
     * Asked first when a component in this frame requests the focus (SwingUtils2.focusComponent).
     */
    @NotNull
    public final PopupStack getFocusHandler() {
        return state;
    }

    @Override
    public void addNotify() {
        // The menu bar and shortcuts are built only here. Menus set after the frame becomes
        // displayable take effect only after the next addNotify.
        super.addNotify();
        JMenuBar menuBar = createMenuBar();
        setJMenuBar(menuBar);
        installShortcuts();
        state.install();
    }

    @Override
    public void removeNotify() {
        // This undoes addNotify in reverse order.
        state.uninstall();
        uninstallShortcuts();
        setJMenuBar(null);
        super.removeNotify();
    }

    /**
     * The tab host that shows the given snapshot in this frame, or null when none does. A frame
     * without session tabs has none; the main frame overrides it.
     */
    @Nullable
    public TabHost tabHostFor(@NotNull Database database) {
        return null;
    }

    /**
     * Returns the header component, or null if there is none.
     */
    @Nullable
    public JComponent getHeaderComponent() {
        return null;
    }

    /**
     * The component that gets the focus when the last popup closes: the header, if there is one.
     */
    @Nullable
    public JComponent getDefaultFocusComponent() {
        return getHeaderComponent();
    }

    /**
     * Returns the content pane of the frame.
     */
    @NotNull
    public final ContentPane getRootContentPane() {
        // The cast holds only while the content pane is set through installContentPane.
        return (ContentPane) getContentPane();
    }

    /**
     * The strip above the content where a view puts its toolbar (the build monitor's welcome
     * panel); created on first use.
     */
    @NotNull
    public final RowPanel getHeader() {
        if (header == null) {
            header = new RowPanel();
            getRootContentPane().add(header, BorderLayout.NORTH);
        }
        return header;
    }

    private void installContentPane(@NotNull ContentPane root) {
        super.setContentPane(root);
    }

    @Override
    public final void setContentPane(@SuppressWarnings("NullableProblems") Container contentPane) {
        // Throwing keeps the content pane a ContentPane.
        throw new UnsupportedOperationException();
    }

    @NotNull
    public final ContainerHost getRootLayeredPane() {
        return (ContainerHost) getLayeredPane();
    }

    @NotNull
    public final ContainerHost getOverlayLayer() { return getRootLayeredPane(); }

    @NotNull
    public final ContainerHost getContainerHost() {
        return getRootLayeredPane();
    }

    public final void installLayeredPane(@NotNull ContainerHost container) {
        super.setLayeredPane(container);
    }

    @Override
    public final void setLayeredPane(@SuppressWarnings("NullableProblems") JLayeredPane layeredPane) {
        // Throwing keeps the layered pane a ContainerHost.
        throw new UnsupportedOperationException();
    }

    private void updateTitle() {
        StringBuilder title = new StringBuilder(titlePrefix);
        // A prefix that already ends in " - " gets no second separator. For example, "Doc" and
        // "Doc - " both give "Doc - " before the name.
        if (title.length() > 0 && !titlePrefix.endsWith(" - "))
            title.append(" - ");
        title.append("Sample Application 2026.3.171");
        Strings.appendWithSeparator(title, titleSuffix, " - ");
        setTitle(title.toString());
    }

    public final void setTitlePrefix(@NotNull CharSequence prefix) {
        titlePrefix = prefix.toString();
        updateTitle();
    }

    /** The part of the title after the name, as setTitleSuffix. */
    public final void setSubtitle(@NotNull CharSequence subtitle) {
        setTitleSuffix(subtitle);
    }

    public final void setTitleSuffix(@NotNull CharSequence suffix) {
        titleSuffix = suffix.toString();
        updateTitle();
    }

    public void setAppearance(@NotNull HiDpi newValue) {
        // HiDpi.DARK selects the dark appearance; any other value selects light.
        String value = newValue == HiDpi.DARK ? "NSAppearanceNameVibrantDark" : "NSAppearanceNameVibrantLight";
        getRootPane().putClientProperty("apple.awt.windowAppearance", value);
    }

    @Nullable
    private ActionGroup primaryMenu;

    @Nullable
    private ActionGroup secondaryMenu;

    /**
     * Sets the menu group shown in the menu bar; its accelerators become shortcuts.
     */
    public final void setPrimaryMenu(@Nullable ActionGroup primaryMenu) {
        this.primaryMenu = primaryMenu;
    }

    /**
     * Sets an extra menu group whose accelerators also become shortcuts.
     */
    public final void setSecondaryMenu(@Nullable ActionGroup secondaryMenu) {
        this.secondaryMenu = secondaryMenu;
    }

    @Nullable
    private JMenuBar createMenuBar() {
        // With no primary menu, the frame gets no menu bar.
        if (primaryMenu == null) return null;
        JMenuBar bar = new JMenuBar();
        for (AppAction action : primaryMenu.getActions()) {
            // Every top-level action of the primary menu must be an ActionGroup, or this throws
            // ClassCastException.
            ActionGroup group = (ActionGroup) action;
            if (group.getActions().isEmpty())
                continue;
            bar.add(new SubMenu(group, false));
        }
        return bar;
    }

    /**
     * Finds actions with accelerators and adds it into the actionMap.
     */
    private void installShortcuts() {
        JRootPane pane = getRootPane();
        // With no menus, the maps stay null and uninstallShortcuts does nothing.
        if (primaryMenu == null && secondaryMenu == null)
            return;

        // Actions sharing a keystroke are grouped under one key. Primary menu actions come before
        // secondary ones, in menu order.
        HashMap<KeyStroke, ArrayList<AppAction>> actions = new HashMap<>();
        if (primaryMenu != null)
            collectShortcuts(primaryMenu, actions);

        if (secondaryMenu != null)
            collectShortcuts(secondaryMenu, actions);

        ActionMap outerMap = pane.getActionMap();
        // The new maps take the existing ones as parents, so other bindings still resolve.
        // uninstallShortcuts restores those parents.
        actionMap = new ActionMap();
        actionMap.setParent(outerMap);

        InputMap outerInputMap = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW bindings require a ComponentInputMap for this pane.
        inputMap = new ComponentInputMap(pane);
        inputMap.setParent(outerInputMap);

        for (Map.Entry<KeyStroke, ArrayList<AppAction>> entry : actions.entrySet()) {
            MenuItemAction action = new MenuItemAction(entry.getValue());
            inputMap.put(entry.getKey(), action);
            // Each action is its own key in the action map.
            actionMap.put(action, action);
        }

        pane.setActionMap(actionMap);
        pane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
    }

    /**
     * Appends actions with accelerators to the map.
     * @param map key: accelerator. values: actions with the accelerator
     */
    private void collectShortcuts(@NotNull AppAction action, @NotNull HashMap<KeyStroke, ArrayList<AppAction>> map) {
        if (action instanceof ActionGroup) {
            ActionGroup group = (ActionGroup) action;
            group.getActions().forEach(a -> collectShortcuts(a, map));
        } else if (action instanceof ActionGroup.SeparatorAction) {
            return;
        } else {
            KeyStroke stroke = action.getAccelerator();
            if (stroke == null)
                return;

            map.computeIfAbsent(stroke, t -> new ArrayList<>()).add(action);
        }
    }

    @Nullable
    private ActionMap actionMap;

    @Nullable
    private InputMap inputMap;

    private void uninstallShortcuts() {
        // Both maps are set together, so a null action map means nothing was installed.
        if (actionMap == null) return;
        Preconditions2.requireNonNull(inputMap);

        JRootPane pane = getRootPane();
        pane.setActionMap(actionMap.getParent());
        pane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap.getParent());
        actionMap = null;
        inputMap = null;
    }

    /**
     * Performs the first enabled action in the list (with accelerator).
     */
    protected final class MenuItemAction extends AbstractAction {

        @NotNull
        protected final ArrayList<AppAction> items;

        public MenuItemAction(@NotNull ArrayList<AppAction> items) {
            this.items = items;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The check applies only when the event comes from a component and popups are open.
            // Only selectable actions are then considered.
            boolean selectable = e.getSource() instanceof Component && getWindowState().hasPopups();
            ActionContext context = new ActionContext(ActionContexts.findAnchor(PopupHost.this));
            // The first enabled action runs and later ones are skipped. If none is enabled, the
            // keystroke does nothing.
            for (AppAction item : items) {
                if (selectable && !item.isSelectable())
                    continue;

                // The action is prepared before the check, so its enabled state reflects the
                // current context.
                item.prepare(context);
                if (item.isEnabled()) {
                    ActionDispatcher.getInstance().recordEvent(item);
                    item.perform(context);
                    return;
                }
            }
        }
    }
    
}
