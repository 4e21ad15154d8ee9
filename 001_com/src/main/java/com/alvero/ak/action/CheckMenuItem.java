package com.alvero.ak.action;

import com.alvero.util2.Checks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

import org.jetbrains.annotations.NotNull;

/**
 * Menu item for actions with MenuAction.Kind.CHECK.
 */
final class CheckMenuItem extends JCheckBoxMenuItem
{
    /** true in case when menu items in fact will go into menu bar of operating system */
    private final boolean hideMnemonic;


    /**
     * Constructor.
     *  @param action action
     *  @param isSystemMenu true in case when menu items in fact will go into menu bar of operating system
     */
    public CheckMenuItem(@NotNull MenuAction action, boolean isSystemMenu)
    {
        super();
        // The kind check runs before setAction, so an action that is not CHECK is rejected before
        // any Swing property is copied from it.
        if (action.getKind() != MenuAction.Kind.CHECK)
            Checks.fail();
        // hideMnemonic is assigned before setAction because setAction calls
        // configurePropertiesFromAction and setMnemonic, and both read this field.
        hideMnemonic = isSystemMenu;
        setAction(action);
    }


    /**
     * In system-menu mode every mnemonic is dropped here, including the one Swing copies from the
     * action.
     */
    @Override
    public void setMnemonic(int mnemonic)
    {
        if (!hideMnemonic)
            super.setMnemonic(mnemonic);
    }


    @Override
    protected void configurePropertiesFromAction(Action a)
    {
        super.configurePropertiesFromAction(a);
        MenuHelper.applyTo(this, (MenuAction)a, hideMnemonic);
    }


    @Override
    protected @NotNull PropertyChangeListener createActionPropertyChangeListener(Action a)
    {
        // Replaces the default Swing listener so that the checked state follows the action's
        // "ykChecked" property.
        return new CheckChangeListener(this);
    }


    private static final class CheckChangeListener extends ActionMenuItem.ActionPropertyListener
    {
        public CheckChangeListener(CheckMenuItem item)
        {
            super(item);
        }


        @Override
        public void propertyChange(@NotNull PropertyChangeEvent e)
        {
            if ("ykChecked".equals(e.getPropertyName()))
            {
                // The item is held weakly. Once it has been collected, the listener detaches
                // itself from the action on the next event.
                CheckMenuItem mi = (CheckMenuItem)itemRef.get();
                if (mi == null)
                    ((MenuAction)e.getSource()).removePropertyChangeListener(this);
                else
                {
                    mi.setSelected((Boolean)e.getNewValue());
                }
            }
            else
                super.propertyChange(e);
        }
    }
}
