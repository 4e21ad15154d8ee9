/*
 * Tabbed pane that replaces each tab header with a TabComponent holding an optional icon, the
 * title label and, when the tab may be closed, a close button, and that remembers the last focused
 * component inside each tab. A listener registered with the keyboard focus manager in addNotify
 * (and removed in removeNotify) records each permanent focus change inside a tab's content in a
 * weak map keyed by that content. requestDefaultFocus reads the map to restore focus whenever a
 * tab is selected or the tab strip is left-clicked, falling back to the first focusable component
 * and then to the pane itself. removeTabAt selects a neighbouring tab and points FocusTracker at
 * it before removing the selected tab. Mouse handling opens a per-tab context menu of close and
 * next/previous actions, closes a tab on middle-click and selects a tab on left-button release.
 */
package com.alvero.ui;

import com.alvero.Flags;
import com.alvero.actions.SelectNextTabAction;
import com.alvero.actions.SelectPreviousTabAction;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util.Beeper;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.laf.theme.Theme;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.menu.ButtonWrapper;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ui.menu.MenuBuilder;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;

/**
 * Tabbed pane whose tabs show a title label and, where allowed, a close button.
 * Remembers the last focused component inside each tab.
 */

public class ClosableTabbedPane extends JTabbedPane {
    /**
     * Shared by every instance; when true, setSelectedIndex moves keyboard focus into the newly
     * selected tab.
     */
    public static boolean focusOnSelect = true;
    /**
     * While false, focus changes seen by the listener are not recorded, and requestDefaultFocus
     * sends focus to the pane instead of to a candidate that no longer sits directly under this
     * pane.
     */
    private boolean focusListenerEnabled = true;

    @NotNull
    private final PropertyChangeListener focusOwnerListener;
    /**
     * Keys are tab content components and values are weak references to the descendant that last
     * held permanent focus; removeTabAt also drops a tab's entry explicitly.
     */
    @NotNull private final WeakHashMap<Component, WeakReference<Component>> componentFocusMemory = new WeakHashMap<>();

    public ClosableTabbedPane() {
        // Scans tabs from last to first and stores the new focus owner under the first tab whose
        // content contains it; null (focus left the app) and the pane itself are ignored, so
        // focusing the tab strip keeps the remembered component.
        focusOwnerListener = e -> {
            Component c = (Component) e.getNewValue();
            if (c == null || !focusListenerEnabled) {
                return;
            }
            if (c == this) {
                return;
            }
            for (int i = getTabCount() - 1; i >= 0; --i) {
                Component tabContent = getComponentAt(i);
                if (SwingUtilities.isDescendingFrom(c, tabContent)) {
                    componentFocusMemory.put(tabContent, new WeakReference<>(c));
                    return;
                }
            }
        };
        // Enabling mouse events lets processEvent and processMouseEvent see presses and releases
        // even with no mouse listener attached.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        // Every query of this policy answers with the pane itself, so traversal within the pane's
        // own focus cycle always lands on the pane.
        setFocusTraversalPolicy(new FocusTraversalPolicy(){
            @Override
            public Component getComponentAfter(Container container, Component component) {
                return ClosableTabbedPane.this;
            }

            @Override
            public Component getComponentBefore(Container container, Component component) {
                return ClosableTabbedPane.this;
            }

            @Override
            public Component getFirstComponent(Container container) {
                return ClosableTabbedPane.this;
            }

            @Override
            public Component getLastComponent(Container container) {
                return ClosableTabbedPane.this;
            }

            @Override
            public Component getDefaultComponent(Container container) {
                return ClosableTabbedPane.this;
            }
        });
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * insertTab gives the superclass a null icon, so the icon is read from the TabComponent label;
     * tabs without a TabComponent fall back to getIconAt.
     */
    @Nullable
    public Icon getTabIcon(int index) {
        TabComponent tabComponent = (TabComponent)getTabComponentAt(index);
        return tabComponent != null ? tabComponent.titleLabel.getIcon() : getIconAt(index);
    }

    /**
     * A left press, after normal processing, refocuses the selected tab's remembered component;
     * the listener flag is off only for the duration of that call, and the finally block restores
     * it even if focusing throws.
     */
    protected void processEvent(AWTEvent e) {
        super.processEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            final MouseEvent mouseEvent = (MouseEvent)e;
            if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
                focusListenerEnabled = false;
                try {
                    requestDefaultFocus();
                } finally {
                    focusListenerEnabled = true;
                }
            }
        }
    }

    /**
     * Reports the pane as focus cycle root for any container asked, matching the self-returning
     * traversal policy.
     */
    public boolean isFocusCycleRoot(Container c) {
        return true;
    }

    public final void setFocusListenerEnabled(boolean focusListenerEnabled) {
        this.focusListenerEnabled = focusListenerEnabled;
    }

    /**
     * Tries the remembered component first, then the first focusable component in the selected
     * content, then the pane; with no selection the tab count must be zero. Returns true whenever
     * a tab is selected.
     */
    public final boolean requestDefaultFocus() {
        Component selected = getSelectedComponent();
        if (selected == null) {
            Checks.checkZero(getTabCount());
            return super.requestDefaultFocus();
        }

        WeakReference<Component> lastComponentRef = componentFocusMemory.get(selected);
        Component lastComponentUnrefined = lastComponentRef != null ? lastComponentRef.get() : null;
        if (lastComponentUnrefined != null) {
            // The nearest ClosableTabbedPane ancestor differs from this pane when the candidate
            // sits in a nested pane or has been moved elsewhere.
            if (this != SwingUtils.findAncestor(ClosableTabbedPane.class, lastComponentUnrefined) && !focusListenerEnabled) {
                ComponentUtils.requestFocus(this);
            } else {
                ComponentUtils.requestFocus(lastComponentUnrefined);
            }
        } else {
            JComponent defaultComponent = ComponentUtils.findFocusableComponent(selected);
            if (defaultComponent != null) {
                if (this != SwingUtils.findAncestor(ClosableTabbedPane.class, defaultComponent) && !focusListenerEnabled) {
                    ComponentUtils.requestFocus(this);
                } else {
                    ComponentUtils.requestFocus(defaultComponent);
                }
            } else {
                ComponentUtils.requestFocus(this);
            }
        }
        return true;
    }

    /**
     * Wraps past the end: with 3 tabs and index 2 selected, (2 + 1) % 3 = 0 selects the first; an
     * empty pane is left alone.
     */
    public final void selectNextTab() {
        final int tabCount = getTabCount();
        if (tabCount > 0) {
            final int selectedIndex = getSelectedIndex();
            setSelectedIndex((selectedIndex + 1) % tabCount);
        }
    }

    /**
     * Adding tabCount keeps the left operand non-negative, since Java's % would return -1 for -1 %
     * 3: with 3 tabs and index 0 selected, (3 + 0 - 1) % 3 = 2.
     */
    public final void selectPreviousTab() {
        final int tabCount = getTabCount();
        if (tabCount > 0) {
            final int selectedIndex = getSelectedIndex();
            setSelectedIndex((tabCount + selectedIndex - 1) % tabCount);
        }
    }

    /**
     * Only tabs whose header is a TabComponent are recoloured; every title gets the unselected
     * colour except the one at selectedIndex.
     */
    private void updateTabColors(int selectedIndex) {
        for (int i = 0, tabCount = getTabCount(); i < tabCount; ++i) {
            TabComponent tab = (TabComponent)getTabComponentAt(i);
            if (tab != null) {
                tab.titleLabel.setForeground(i == selectedIndex ? Theme.tabTitle.selected : Theme.tabTitle.unselected);
            }
        }
    }

    /**
     * Re-selecting the current index returns early, so no refocus or recolouring happens. validate
     * runs before focusing so the new content is laid out, open menus are closed, and focusing
     * requires a non-null selected component.
     */
    public void setSelectedIndex(int index) {
        if (getSelectedIndex() == index) {
            return;
        }

        super.setSelectedIndex(index);
        validate();
        clearMenuSelection();
        if (focusOnSelect) {
            Checks.notNull((JComponent) getSelectedComponent());
            requestDefaultFocus();
        }
        updateTabColors(index);
    }

    /**
     * Registered for permanent focus owner changes only while the pane is displayable;
     * removeNotify removes the same listener instance.
     */
    public final void addNotify() {
        super.addNotify();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", focusOwnerListener);
    }

    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusOwnerListener);
        super.removeNotify();
    }

    /**
     * Consulted by the close button at tab creation, the context menu actions and middle-click
     * closing.
     */
    public boolean canCloseTab(int index) {
        return isTabClosable(index);
    }

    /** Whether the tab may be closed; subclasses override this or canCloseTab. */
    public boolean isTabClosable(int index) {
        return true;
    }

    /**
     * Returns null for tabs without a TabComponent, because the superclass was given a null title.
     */
    public String getTitleAt(int index) {
        TabComponent tabComponent = (TabComponent)getTabComponentAt(index);
        return tabComponent != null ? tabComponent.titleLabel.getText() : null;
    }

    /**
     * Tabs without a TabComponent are silently left unchanged.
     */
    public void setTitleAt(int index, String title) {
        TabComponent tabComponent = (TabComponent)getTabComponentAt(index);
        if (tabComponent != null) {
            tabComponent.titleLabel.setText(title);
        }
    }

    /**
     * The superclass receives null title and icon; both are shown by the TabComponent, whose close
     * button is decided once from canCloseTab at this index. Focus is requested for the new
     * content's first focusable component whether or not the tab ends up selected.
     */
    public void insertTab(@NotNull String title, @Nullable Icon icon, @NotNull Component component, @Nullable String tip, int index) {
        super.insertTab(null, null, component, tip, index);
        setTabComponentAt(index, new TabComponent(title, icon, component, index));
        final JComponent defaultComponent = ComponentUtils.findFocusableComponent(component);
        if (defaultComponent != null) {
            ComponentUtils.requestFocus(defaultComponent);
        }
        updateTabColors(getSelectedIndex());
    }

    public void openTab(@NotNull String title, @NotNull Component component) {
        openTab(title, null, component);
    }

    /**
     * Inserts right after the selected tab, or at index 0 when nothing is selected (-1 + 1), then
     * selects the new tab.
     */
    public void openTab(@NotNull String title, @Nullable Icon icon, @NotNull Component component) {
        insertTab(title, icon, component, null, getSelectedIndex() + 1);
        setSelectedComponent(component);
    }

    /**
     * Adds 30 pixels to the superclass's minimum height.
     */
    public final Dimension getMinimumSize() {
        final Dimension d = super.getMinimumSize();
        d.height += 30;
        return d;
    }

    /**
     * Points FocusTracker at the remembered component, else the first focusable component, else
     * the content itself; -1 targets the root pane. Called only by removeTabAt, which clears the
     * target after the removal.
     */
    private void focusTab(int index) {
        if (index != -1) {
            Component content = getComponentAt(index);
            WeakReference<Component> lastComponentRef = componentFocusMemory.get(content);
            final Component lastComponentObject = lastComponentRef != null ? lastComponentRef.get() : null;
            if (lastComponentObject != null) {
                FocusTracker.setFocusTarget(lastComponentObject);
            } else {
                FocusTracker.setFocusTarget(Checks.firstNonNull(ComponentUtils.findFocusableComponent(content), content));
            }
        } else {
            FocusTracker.setFocusTarget((Component) getRootPane());
        }
    }

    private static void clearFocusTarget() {
        FocusTracker.setFocusTarget((Component) null);
    }

    /**
     * Removing a tab after the selection just removes it. Removing the selected tab first selects
     * its left neighbour, or the right one when it is at index 0, so focus moves before the
     * content disappears; the last tab routes focus to the root pane. Removing a tab before the
     * selection re-selects selectedIndex - 1, the new position of the previously selected tab.
     */
    public void removeTabAt(int index) {
        final Component content = getComponentAt(index);
        componentFocusMemory.remove(content);
        final int selectedIndex = getSelectedIndex();

        if (index > selectedIndex) {
            super.removeTabAt(index);
        } else if (index == selectedIndex) {
            if (getTabCount() > 1) {
                if (index > 0) {
                    setSelectedIndex(index - 1);
                    focusTab(index - 1);
                    super.removeTabAt(index);
                    clearFocusTarget();
                } else {
                    // With tabs A B C and A selected, B is selected here, A is removed, and B, now
                    // at index 0, is selected again by index.
                    setSelectedIndex(index + 1);
                    focusTab(index + 1);
                    super.removeTabAt(index);
                    clearFocusTarget();
                    setSelectedIndex(index);
                }
            } else {
                focusTab(-1);
                super.removeTabAt(0);
                clearFocusTarget();
            }
        } else {
            super.removeTabAt(index);
            if (selectedIndex > 0) {
                setSelectedIndex(selectedIndex - 1);
            }
        }
        validate();
    }

    /**
     * Checks tab header bounds from last to first; null bounds are skipped and -1 means the point
     * lies outside every header.
     */
    private int tabAtPoint(int x, int y) {
        TabbedPaneUI ui = Checks.notNull(getUI());
        for (int i = getTabCount() - 1; i >= 0; --i) {
            final Rectangle bounds = ui.getTabBounds(this, i);
            if (bounds != null && bounds.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A fresh menu is built for each popup with the clicked index fixed into the close actions.
     */
    @NotNull
    private MenuBuilder createTabMenu(final int index) {
        return new MenuBuilder(
                new CloseTabAction(index),
                new CloseOtherTabsAction(index),
                new CloseAllTabsAction(),
                MenuBuilder.SEPARATOR,
                new NextTabAction(),
                new PreviousTabAction());
    }

    private static void clearMenuSelection() {
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /**
     * Clicks outside headers get default handling. Over a header: popup triggers show the menu and
     * are consumed; middle-button release closes a closable tab; right-click beeps when
     * Flags.beepOnRightClick is set; other modified or non-left clicks get default handling. A
     * plain left press or release on a header never reaches registered mouse listeners, and
     * selection happens on release.
     */
    protected final void processMouseEvent(MouseEvent e) {
        final int index = tabAtPoint(e.getX(), e.getY());
        if (index == -1) {
            super.processMouseEvent(e);
            return;
        }
        if (e.isPopupTrigger()) {
            final MenuBuilder menu = createTabMenu(index);
            final ContextMenu cm = new ContextMenu(menu, this);
            cm.show(e);
            e.consume();
        } else if (e.isShiftDown() || e.isControlDown() || e.getButton() != MouseEvent.BUTTON1) {
            if (e.getButton() == MouseEvent.BUTTON2) {
                if (MouseEvent.MOUSE_RELEASED == e.getID()) {
                    if (canCloseTab(index)) {
                        removeTabAt(index);
                    }
                    clearMenuSelection();
                }
            } else if (Flags.beepOnRightClick && e.getButton() == MouseEvent.BUTTON3) {
                Beeper.beep();
            } else {
                super.processMouseEvent(e);
            }
        } else {
            if (MouseEvent.MOUSE_RELEASED == e.getID()) {
                setSelectedIndex(index);
            }
        }
    }

    /**
     * The tab index is fixed and range-checked at construction; title and other properties are
     * copied from the shared close-tab action, and update disables the item when the tab cannot be
     * closed.
     */
    protected final class CloseTabAction extends AbstractMenuItem {

        private final int tabIndex;

        public CloseTabAction(final int tabIndex) {
            Checks.checkNonNegative(tabIndex);
            Checks.check(tabIndex < getTabCount());
            this.tabIndex = tabIndex;
            copyFrom(new com.alvero.actions.CloseTabAction());
        }

        @Override
        public void perform(@NotNull ActionContext e) {
            removeTabAt(tabIndex);
        }

        @Override
        public void update(@NotNull ActionContext e) {
            setEnabled(canCloseTab(tabIndex));
        }
    }

    /**
     * Titled and enabled only while at least one tab is closable; closes every closable tab.
     */
    protected final class CloseAllTabsAction extends AbstractMenuItem {

        public CloseAllTabsAction() {
            setTitle("Close All Tabs{A}");
        }

        @Override
        public void perform(@NotNull ActionContext e) {
            final boolean removeFocus = SwingUtils.hasFocusInside(ClosableTabbedPane.this);
            // Descending order means each index still names its original tab when visited, since
            // only higher indices have been removed.
            for (int i = getTabCount() - 1; i >= 0; --i) {
                if (canCloseTab(i)) {
                    removeTabAt(i);
                }
            }
            // Focus is restored only if it was inside the pane before closing and some unclosable
            // tab remains.
            if (removeFocus && getTabCount() > 0) {
                ClosableTabbedPane.this.requestDefaultFocus();
            }
        }

        @Override
        public void update(@NotNull ActionContext e) {
            boolean enabled = false;
            for (int i = getTabCount() - 1; i >= 0; --i) {
                if (canCloseTab(i)) {
                    enabled = true;
                    break;
                }
            }
            setEnabled(enabled);
        }
    }

    /**
     * Closes every closable tab except the one at tabIndex; enabled only when at least one such
     * tab exists.
     */
    protected final class CloseOtherTabsAction extends AbstractMenuItem {

        private final int tabIndex;

        public CloseOtherTabsAction(final int tabIndex) {
            Checks.checkNonNegative(tabIndex);
            Checks.check(tabIndex < getTabCount());
            this.tabIndex = tabIndex;
            setTitle("Close All Tabs but This{b}");
        }

        @Override
        public void perform(@NotNull ActionContext e) {
            boolean removeFocus = SwingUtils.hasFocusInside(ClosableTabbedPane.this);
            // Descending order keeps each visited i naming its original tab, so the i != tabIndex
            // test still spares the intended tab.
            for (int i = getTabCount() - 1; i >= 0; --i) {
                if (i != tabIndex && canCloseTab(i)) {
                    removeTabAt(i);
                }
            }
            if (removeFocus) {
                ClosableTabbedPane.this.requestDefaultFocus();
            }
        }

        @Override
        public void update(@NotNull ActionContext e) {
            boolean enabled = false;
            for (int i = getTabCount() - 1; i >= 0; --i) {
                if (i != tabIndex && canCloseTab(i)) {
                    enabled = true;
                    break;
                }
            }
            setEnabled(enabled);
        }
    }

    /**
     * update enables this only with at least one tab and a selection, which keeps the modulo
     * divisor non-zero; the wrap follows selectNextTab.
     */
    protected final class NextTabAction extends AbstractMenuItem {

        public NextTabAction() {
            copyFrom(new SelectNextTabAction());
        }

        @Override
        public void perform(@NotNull ActionContext e) {
            final int selectedTabIndex = getSelectedIndex();
            final int itemCount = getTabCount();
            setSelectedIndex((selectedTabIndex + 1) % itemCount);
        }

        @Override
        public void update(@NotNull ActionContext e) {
            setEnabled(getTabCount() > 0 && getSelectedIndex() != -1);
        }
    }

    /**
     * Same enabling rule as NextTabAction; adding itemCount keeps the modulo operand non-negative.
     */
    protected final class PreviousTabAction extends AbstractMenuItem {

        public PreviousTabAction() {
            copyFrom(new SelectPreviousTabAction());
        }

        @Override
        public void perform(@NotNull ActionContext e) {
            final int selectedTabIndex = getSelectedIndex();
            final int itemCount = getTabCount();
            setSelectedIndex((itemCount + selectedTabIndex - 1) % itemCount);
        }

        @Override
        public void update(@NotNull ActionContext e) {
            setEnabled(getTabCount() > 0 && getSelectedIndex() != -1);
        }
    }

    /**
     * Grid columns hold the icon (0), the title label (1) and the close button (2); the title
     * label is what getTitleAt, setTitleAt and updateTabColors work on.
     */
    private class TabComponent extends JComponent {

        @NotNull final TextLabel titleLabel;
        @NotNull final Component content;

        private TabComponent(@NotNull String title, @Nullable Icon icon, @NotNull Component content, int index) {
            super();
            setLayout(new GridBagLayout());
            this.content = content;
            this.titleLabel = new TextLabel(title);
            titleLabel.setDirection(TextLabel.Direction.LEFT_TO_RIGHT);
            if (icon != null) {
                add(new JLabel(icon), new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.BASELINE, Fill.NONE, new Insets(0, 0, 0, Scale.scale(0.3))));
            }
            add(titleLabel, new GridConstraints(1, 0, 1, 1, 0.0, 0.0, Anchor.BASELINE, Fill.NONE, new Insets(0, 0, 0, 0)));
            // Whether a close button exists is decided once, when the tab is created.
            if (canCloseTab(index)) {
                final AbstractMenuItem closeButton = new AbstractMenuItem() {
                    @Override
                    public void perform(@NotNull ActionContext e) {
                        // Removes the tab by its content rather than by index, so the button stays
                        // correct after other tabs shift; JTabbedPane.remove(Component) goes
                        // through removeTabAt.
                        ClosableTabbedPane.this.remove(content);
                    }
                };
                closeButton.setIcon(new CrossIcon(8, Theme.closeButton.iconColor()));
                closeButton.setButtonSize(new Dimension(16, 16));
                ButtonWrapper buttonWrapper = new ButtonWrapper(closeButton);
                add(buttonWrapper, new GridConstraints(2, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.NONE, new Insets(0, Scale.scale(0.5), 0, 0)));
            }
        }
    }
}
