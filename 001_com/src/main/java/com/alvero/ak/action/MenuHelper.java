package com.alvero.ak.action;

import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.ui.context.ActionContext;
import com.alvero.support.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Support methods for menu processing.
 */
public final class MenuHelper
{
    /**
     * Sets name of menu object according to menu action.
     *
     * @param c a AbstractButton (JMenuItem, JButton)
     * @param a menu action providing text values for the AbstractButton
     * @param hideMnemonic indicates that selected menu item will in fact be a menu item in system menu bar
     * (for example, on Mac OS) and shall not show its mnemonic text
     */
    public static void applyTo(final @NotNull AbstractButton c, final @Nullable MenuAction a, boolean hideMnemonic)
    {
        if (a == null)
            return;

        // Only check and radio items carry a selected state taken from the action.
        if ((c instanceof CheckMenuItem) || (c instanceof RadioMenuItem))
            c.setSelected(a.isChecked());

        final String text = a.getShortDescription();
        ComponentDecorator dec = ComponentDecorator.getInstance();
        dec.setLabel(c, text);
        // Groups get their label below the button, and all other actions to the right.
        dec.setLabelPosition(c, a instanceof ActionGroup ? LabelPosition.BOTTOM : LabelPosition.RIGHT);

        if (!hideMnemonic)
        {
            int index = a.getDisplayedMnemonicIndex();
            // -1 means there is no mnemonic index, and the button's current index is then left
            // unchanged.
            if (index != -1)
                c.setDisplayedMnemonicIndex(index);
        }
    }


    /**
     * A static method which returns a collection of MenuActions for given action group.
     *
     * @param actionSet action group
     * @param context context
     *
     * @return all menu actions from given action group
     */
    public static @NotNull List<MenuAction> collectItems(
        final @NotNull ActionGroup actionSet, final @NotNull ActionContext context)
    {
        ArrayList<MenuAction> actions = new ArrayList<MenuAction>();
        // single=true means the top-level group is always expanded, even when its mode is POPUP.
        collectInto(actionSet, actions, context, true);
        trimSeparators(actions, 0);
        return actions;
    }


    /**
     * Expands given action group extracting all its menu items recursively.
     *
     * @param group action group which might be either or both a menu and a group of actions
     *
     * @return all menu actions that are included (intentionally or as nested actions) into given group
     */
    public static List<MenuAction> flatten(final @NotNull ActionGroup group)
    {
        ArrayList<MenuAction> actions = new ArrayList<MenuAction>();
        // With no context, beforeAction is never called, so the result reflects the actions' state
        // as it currently is.
        collectInto(group, actions, null, true);
        trimSeparators(actions, 0);
        return actions;
    }


    /**
     * Processes a given action adding it into a given actions list. If action is an action group then
     * adds its items recursively, unless it is a nested popup group.
     *
     * @param a action
     * @param actions target list
     * @param ctx application context (can be null - in this case won't call a.beforeAction())
     * @param single true for the top-level group, which is expanded even in popup mode
     */
    private static void collectInto(
        final MenuAction a, final @NotNull ArrayList<MenuAction> actions, final @Nullable ActionContext ctx, boolean single)
    {
        // beforeAction runs on every visited action. For a group it runs before getActions is
        // read, so the group can adjust its children first.
        if (ctx != null)
            a.beforeAction(ctx);

        if (a instanceof ActionGroup)
        {
            ActionGroup g = (ActionGroup)a;
            // A nested POPUP group is kept whole and becomes a submenu. Every other nested group
            // is spliced inline.
            if ((g.getMode() == GroupMode.POPUP) && !single)
                actions.add(g);
            else
            {
                // Flatten nested groups recursively
                for (MenuAction a1 : g.getActions())
                    collectInto(a1, actions, ctx, false);
            }
        }
        else
        {
            actions.add(a);
        }
    }


    /**
     * Setups the list skipping extra separators.
     *
     * @param items items
     * @param index index in array to start from (if you wish to process a part of array).
     */
    private static void trimSeparators(final @NotNull ArrayList<MenuAction> items, int index)
    {
        // isEarlyStart is true at the list start and right after a separator. Example: [SEP, A,
        // SEP, SEP "x", B, SEP] first becomes [A, SEP "x", B, SEP].
        boolean isEarlyStart = true;
        for (int i = index; i < items.size(); i++)
        {
            MenuAction action = items.get(i);
            if (action.getKind() == MenuAction.Kind.SEPARATOR)
            {
                if (isEarlyStart)
                {
                    if (StringUtils.isBlank(action.getName()))
                        items.remove(i--);
                    else
                    {
                        if ((index <= i - 1) && items.get(i - 1).getKind() == MenuAction.Kind.SEPARATOR)
                            items.remove(--i);
                    }
                }
                isEarlyStart = true;
            }
            else
                isEarlyStart = false;
        }

        // If the last item is separator then remove it
        while (items.size() > 0)
        {
            int lastIndex = items.size() - 1;
            if (!(items.get(lastIndex).getKind() == MenuAction.Kind.SEPARATOR))
                break;
            items.remove(lastIndex);
        }
    }
}
