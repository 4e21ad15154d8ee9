/*
 * Menu action whose only work, when performed, is opening the help topic ActionKind.Topics.HELP
 * through HelpAction.
 */
package com.alvero.youmonitor.actions;

import com.alvero.actions.HelpAction;
import com.alvero.ui.ActionKind;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public class SimpleAction extends MenuAction {
  @Override
  public void performAction(@NotNull ActionContext context) {
    HelpAction.openHelpTopic(ActionKind.Topics.HELP);
  }
}
