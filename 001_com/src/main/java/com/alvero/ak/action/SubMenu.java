package com.alvero.ak.action;

import com.alvero.util2.MathUtils;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jetbrains.annotations.NotNull;

/**
 * Menu.
 */
public final class SubMenu extends JMenu
{
    /** true in case when menu items in fact will go into menu bar of operating system */
    private final boolean hideMnemonic;


    /**
     * Constructor.
     *
     * @param action action group
     * @param isSystemMenu true in case when menu items in fact will go into menu bar of operating system
     */
    public SubMenu(@NotNull ActionGroup action, boolean isSystemMenu)
    {
        super();
        // hideMnemonic is assigned before setAction because setAction calls
        // configurePropertiesFromAction and setMnemonic, which read it.
        hideMnemonic = isSystemMenu;
        setAction(action);
        // Items are not built here. They are rebuilt each time the menu is selected, so
        // context-sensitive entries use the context at that moment.
        addMenuListener(new MenuSelectionListener());
    }


    private static boolean isScreenMenuBarEnabled()
    {
        // This is true only on Mac with the property set to true. An unset property counts as
        // false.
        return Platform.getInstance().isMac() && SystemProperties.getBoolean("apple.laf.useScreenMenuBar", false);
    }


    @Override
    protected void configurePropertiesFromAction(Action a)
    {
        super.configurePropertiesFromAction(a);
        MenuHelper.applyTo(this, (MenuAction)a, hideMnemonic);
    }


    @Override
    public void setMnemonic(int mnemonic)
    {
        if (!hideMnemonic)
            super.setMnemonic(mnemonic);
    }


    /**
     * Adds menu items for action set into specified parent menu component.
     *
     * @param actionSet action set (may include composite actions which will be either submenus or
     * will be flattened into parent menu depending on value of GroupMode)
     * @param context used for calculation of context-sensitive menu items
     * @param parent container to add menu items into
     * @param popupMenu menu associated with parent container
     * @param hideMnemonic true in case when menu items in fact will go into menu bar of operating system
     */
    static void addItems(
        final @NotNull ActionGroup actionSet, final @NotNull ActionContext context,
        final @NotNull JComponent parent, final @NotNull JPopupMenu popupMenu, final boolean hideMnemonic)
    {
        // collectItems flattens every nested group that is not POPUP and trims separators. Any
        // ActionGroup left in the result is therefore a popup group and becomes its own submenu.
        Collection<MenuAction> actions = MenuHelper.collectItems(actionSet, context);
        for (MenuAction action : actions)
        {
            if (action instanceof ActionGroup)
            {
                parent.add(new SubMenu((ActionGroup)action, hideMnemonic));
            }
            else
            {
                if (action.getKind() == MenuAction.Kind.SEPARATOR)
                {
                    // addSeparator creates the JSeparator itself. The separator is then read back
                    // as the last component of popupMenu so it can be named after the action.
                    popupMenu.addSeparator();
                    JSeparator separator = (JSeparator)popupMenu.getComponent(popupMenu.getComponentCount() - 1);
                    MenuAction.POOL.setValue(separator, action.getName());
                }
                else
                {
                    if (action instanceof ComponentItem)
                    {
                        JComponent component = ((ComponentItem)action).getMenuComponent();
                        // The action's own component is added unchanged and becomes the action's
                        // peer. continue skips creating a menu item for it.
                        action.setPeer(component);
                        parent.add(component);
                        continue;
                    }
                    JMenuItem item;
                    switch (action.getKind())
                    {
                        case PLAIN:
                            // Only PLAIN items receive the context, which they pass to
                            // performAction when clicked.
                            item = new ActionMenuItem(action, context, hideMnemonic);
                            break;

                        case CHECK:
                            item = new CheckMenuItem(action, hideMnemonic);
                            break;

                        case RADIO:
                            item = new RadioMenuItem(action, hideMnemonic);
                            break;

                        default:
                            throw new UnsupportedOsException(action.getKind());
                    }
                    parent.add(item);
                }
            }
        }
    }


    @Override
    protected @NotNull PropertyChangeListener createActionPropertyChangeListener(Action a)
    {
        return new ActionMenuItem.ActionPropertyListener(this);
    }


    private final class MenuSelectionListener implements MenuListener
    {
        @Override
        public void menuSelected(MenuEvent e)
        {
            // The screen menu bar keeps its contents on deselect, so the old items are removed
            // here before the rebuild. Without this, entries would be duplicated.
            if (isScreenMenuBarEnabled())
                removeAll();
            JMenu menu = SubMenu.this;
            addItems((ActionGroup)menu.getAction(),
                ComponentContextFactory.forComponent((Component)e.getSource()), menu, menu.getPopupMenu(), hideMnemonic);
        }


        @Override
        public void menuDeselected(MenuEvent e)
        {
            // Outside the screen menu bar, items are discarded on close and rebuilt on the next
            // selection.
            if (!isScreenMenuBarEnabled())
                removeAll();
            else
            {
                //Screen menu bar keeps its contents
                MathUtils.reset();
            }
        }


        @Override
        public void menuCanceled(MenuEvent e)
        {
            if (!isScreenMenuBarEnabled())
                removeAll();
            else
            {
                //Screen menu bar keeps its contents
                MathUtils.reset();
            }
        }
    }
}
