/*
 * Menu actions that insert a placeholder string such as {date} into a text field, replacing any
 * selected text.
 */
package com.alvero.ui;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Label;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public final class InsertMacroAction extends MenuAction {

    private final JTextField textField;
    private final String macro;

    private InsertMacroAction(JTextField textField, String macro) {
        setLabel(new Label("Insert Macro " + macro, null));
        this.textField = textField;
        this.macro = macro;
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        textField.replaceSelection(macro);
    }

    /**
     * Builds the menu in a fixed order; the {app_name} entry is added only when appName is true.
     */
    @NotNull
    public static ActionGroup createMacroMenu(JTextField textField, boolean appName) {
        ActionGroup action = new ActionGroup();
        action.add(new InsertMacroAction(textField, "{date}"));
        action.add(new InsertMacroAction(textField, "{datetime}"));
        action.add(new InsertMacroAction(textField, "{pid}"));
        if (appName) action.add(new InsertMacroAction(textField, "{app_name}"));
        return action;
    }
}
