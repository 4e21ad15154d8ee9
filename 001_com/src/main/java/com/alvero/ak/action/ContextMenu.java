package com.alvero.ak.action;

import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Popup menu containing actions.
 */
public final class ContextMenu extends JPopupMenu
{
    /** listens to closing of ancestor component and closes current menu (if any) */
    private static final @NotNull AncestorCloseListener ancestorListener = new AncestorCloseListener();

    /** currently shown menu (there may be only one) */
    private static @Nullable ContextMenu currentMenu;

    /** actions to display */
    private @Nullable ActionGroup action;

    /**
     * GUI component which invoked the menu.
     */
    private @Nullable JComponent invoker;


    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Fabric method.
     *
     * @return menu instance
     */
    public static @NotNull ContextMenu create()
    {
        return new ContextMenu();
    }


    /**
     * Constructor.
     *
     * @param action action
     * @param invoker component which invokes the menu
     */
    public ContextMenu(final @NotNull ActionGroup action, final @NotNull JComponent invoker)
    {
        super();
        // The invoker must be set before show, because getInvokerComponent throws
        // NullPointerException when it is null.
        setAction(action).setInvokerComponent(invoker);
        addPopupMenuListener(new PopupCloseListener());
    }


    public ContextMenu()
    {
        addPopupMenuListener(new PopupCloseListener());
    }


    public @NotNull ActionGroup getAction()
    {
        // Throws NullPointerException if no action group has been set.
        return Objects.requireNonNull(action);
    }


    /**
     * Sets actions to display.
     *
     * @param action action
     *
     * @return this object
     */
    public @NotNull ContextMenu setAction(final @NotNull ActionGroup action)
    {
        this.action = action;
        return this;
    }


    /**
     * Sets actions to display.
     *
     * @param items menu items
     *
     * @return this object
     */
    public @NotNull ContextMenu setItems(final @NotNull MenuAction... items)
    {
        return setAction(new ActionGroup(items));
    }


    public @NotNull JComponent getInvokerComponent()
    {
        return Objects.requireNonNull(invoker);
    }


    /**
     * Sets component that will be passed to event handler for context to be calculated.
     *
     * @param invoker component, may be null
     *
     * @return this object
     */
    public @NotNull ContextMenu setInvokerComponent(@Nullable JComponent invoker)
    {
        this.invoker = invoker;
        return this;
    }


    /**
     * Displays popup menu at the location of specified Swing mouse event.
     *
     * @param e mouse event
     */
    public void showFromEvent(final @NotNull MouseEvent e)
    {
        show(e.getComponent(), e.getX(), e.getY());
    }


    /**
     * Shows popup.
     *
     * @param invoker component in whose space the popup is shown
     * @param x x location
     * @param y y location
     */
    @Override
    public void show(@NotNull Component invoker, int x, int y)
    {
        ComponentDecorator.getInstance().reset();
        // The menu is registered as current before it is shown, so hideCurrent can reach it while
        // it is open.
        currentMenu = this;

        final JComponent localInvoker = getInvokerComponent();
        // This shared listener hides the menu if the invoker is removed from its hierarchy.
        // onClose unregisters it again.
        localInvoker.addAncestorListener(ancestorListener);

        Point popupPoint = new Point(x, y);
        if (invoker instanceof JComponent)
        {
            //Remember the point where the popup was invoked
            ((JComponent)invoker).putClientProperty(PropertyKeys.POPUP_POINT, popupPoint);
        }
        // The same Point instance is stored on both the source component and the menu, so either
        // can be asked where the popup was invoked.
        putClientProperty(PropertyKeys.POPUP_POINT, popupPoint);

        //Remember context at time of showing
        final ActionContext context = new ActionContext(localInvoker);
        // Passing true means popup items never show mnemonics. The menu is both the parent and the
        // popup, so separators are read back from the same component.
        SubMenu.addItems(getAction(), context, this, this, true);

        // Items are added before super.show so that the popup is sized with them.
        super.show(invoker, x, y);
    }


    // ---------------------------------------
    // Holding of current menu (if any)
    // ---------------------------------------

    public static @Nullable ContextMenu getCurrent()
    {
        return currentMenu;
    }


    /**
     * Hides current menu if any.
     */
    public static void hideCurrent()
    {
        // Reads the static field into a local once, so a concurrent reset cannot turn the null
        // check into a null dereference.
        ContextMenu current = currentMenu;
        if (current != null)
            current.setVisible(false);
    }


    // ---------------------------------------
    // Inner classes
    // ---------------------------------------

    /**
     * Clears menu contents and the current menu when the popup closes.
     */
    private final class PopupCloseListener implements PopupMenuListener
    {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
        }


        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            onClose();
        }


        @Override
        public void popupMenuCanceled(PopupMenuEvent e)
        {
            onClose();
        }


        private void onClose()
        {
            ContextMenu menu = ContextMenu.this;
            // Contents are cleared on close because show adds all items again each time. Without
            // this, entries would be duplicated.
            menu.removeAll();
            menu.getInvokerComponent().removeAncestorListener(ancestorListener);
            currentMenu = null;
        }
    }


    /**
     * Listens to ancestor hiding or removal and closes menu.
     */
    private static final class AncestorCloseListener implements AncestorListener
    {
        @Override
        public void ancestorAdded(AncestorEvent e)
        {
        }


        @Override
        public void ancestorRemoved(AncestorEvent e)
        {
            // Close the menu once its invoker is removed
            EventQueue.invokeLater(ContextMenu::hideCurrent);
        }


        @Override
        public void ancestorMoved(AncestorEvent e)
        {
        }
    }
}
