/*
 * Builds a menu group of actions, each inserting one fixed placeholder token into a given text
 * field; each menu label shows the token and its description.
 */
package com.alvero.ui;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.support.MnemonicText;

import javax.swing.JTextField;

public final class PlaceholderAction extends AppAction {
	@NotNull
	private final JTextField targetField;
	@NotNull
	private final String placeholder;

	private PlaceholderAction(@NotNull JTextField targetField, @NotNull String placeholder, @NotNull String description) {
		applyMnemonicLabel(new MnemonicText(placeholder + " – " + description, null));
		this.targetField = targetField;
		this.placeholder = placeholder;
	}

	@Override
	public void perform(@NotNull ActionContext context) {
		// replaceSelection overwrites selected text, or inserts at the caret when nothing is
		// selected.
		targetField.replaceSelection(this.placeholder);
	}

	@NotNull
	public static ActionGroup createPlaceholderMenu(@NotNull JTextField targetField) {
		ActionGroup menu = new ActionGroup();
		// Menu items appear in the order added; this class only inserts tokens and does not expand
		// them.
		menu.add(new PlaceholderAction(targetField, "{app_name}", "application name"));
		menu.add(new PlaceholderAction(targetField, "{date}", "date in format 'yyyy-MM-dd'"));
		menu.add(new PlaceholderAction(targetField, "{datetime}", "date and time in format 'yyyy-MM-dd-HH-mm'"));
		menu.add(new PlaceholderAction(targetField, "{pid}", "process ID"));
		return menu;
	}

}
