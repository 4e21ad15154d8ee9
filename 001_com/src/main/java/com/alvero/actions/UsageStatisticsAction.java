/*
 * Presents the usage-statistics opt-in as a check menu item, reading the enabled state into the
 * mark in beforeAction and storing the negated mark in performAction.
 */
package com.alvero.actions;

import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class UsageStatisticsAction extends MenuAction {
  @NotNull
  private final UsageStatistics settings;

  public UsageStatisticsAction(@NotNull UsageStatistics settings) {
    super(Kind.CHECK);
    this.settings = settings;
    setText("Send Anonymous Usage Statistics{U}");
    setShortDescription("Help Acme developers to create better software by sending anonymous usage statistics");
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    setChecked(settings.isEnabled());
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    // Using the negation of the current mark means each trigger flips the enabled flag.
    settings.setEnabled(!isChecked());
  }
}
