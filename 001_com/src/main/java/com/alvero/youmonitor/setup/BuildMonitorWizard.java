/*
 * Two-step wizard, IDE choice then repository setup, sharing one BuildMonitorState. Its finish
 * action is renamed to open instructions in a browser and marked as the default, and the cancel
 * action is relabelled Close.
 */
package com.alvero.youmonitor.setup;

import com.alvero.ui.ActionKind;
import com.alvero.ui.Wizard;
import com.alvero.youmonitor.di.AppComponent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BuildMonitorWizard extends Wizard<BuildMonitorState> {
  @NotNull public static final String TITLE = "Monitor Builds in IDE or Command Line";

  public BuildMonitorWizard(@NotNull AppComponent context) {
    super(new BuildMonitorState());

    finishAction.setName("Open Instructions");
    finishAction.setDescription("Open instructions in a web browser");
    finishAction.setDefault(true);
    getCancelAction().setName("Close");

    final IdeChooserStep pageOne = new IdeChooserStep(context.getTracker(), context.getSession());
    final RepositorySetupStep pageTwo = new RepositorySetupStep(context);
    setSteps(List.of(pageOne, pageTwo));

    setHelpTopic(ActionKind.IntegrationTopics.IDE_AND_COMMAND_LINE);
  }
}
