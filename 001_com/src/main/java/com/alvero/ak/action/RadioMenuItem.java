package com.alvero.ak.action;

import com.alvero.util2.Checks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

import org.jetbrains.annotations.NotNull;

/**
 * Menu item for actions with MenuAction.Kind.RADIO.
 */
final class RadioMenuItem extends JRadioButtonMenuItem
{
    /** true in case when menu items in fact will go into menu bar of operating system */
    private final boolean hideMnemonic;


    /**
     * Constructor.
     * @param action action
     * @param isSystemMenu true in case when menu items in fact will go into menu bar of operating system
     */
    public RadioMenuItem(@NotNull MenuAction action, boolean isSystemMenu)
    {
        super();
        if (action.getKind() != MenuAction.Kind.RADIO)
            Checks.fail();
        // hideMnemonic is assigned before setAction because setAction reads it through
        // configurePropertiesFromAction and setMnemonic.
        hideMnemonic = isSystemMenu;
        setAction(action);
    }


    @Override
    public void setMnemonic(int mnemonic)
    {
        // In system-menu mode every mnemonic is dropped, including the one Swing copies from the
        // action.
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
        // Replaces the default Swing listener so that the selected state follows the action's
        // "ykChecked" property.
        return new RadioChangeListener(this);
    }


    private static final class RadioChangeListener extends ActionMenuItem.ActionPropertyListener
    {
        public RadioChangeListener(RadioMenuItem item)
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
                RadioMenuItem item = (RadioMenuItem)itemRef.get();
                if (item == null)
                    ((MenuAction)e.getSource()).removePropertyChangeListener(this);
                else
                {
                    item.setSelected((Boolean)e.getNewValue());
                }
            }
            else
                super.propertyChange(e);
        }
    }
}
