/*
 * Builds a two-step wizard over one shared SetupState: an InstructionsSelectionStep and then a
 * RepositorySetupStep, which reads the chosen entry from that state. The finish button is
 * relabelled to open instructions and is the default, and the cancel button reads Close.
 */
package com.alvero.youmonitor.setup;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;
import com.alvero.ui.WizardPanel;
import com.alvero.youmonitor.injection.AppComponent;

import java.util.List;

public final class MonitorSetupDialog extends WizardPanel<SetupState> {
  @NotNull
  public static final String INSTRUCTIONS_TITLE = "Monitor Builds in IDE or Command Line";

  public MonitorSetupDialog(@NotNull AppComponent context) {
    super(new SetupState());

    finishAction.setText("Open Instructions");
    finishAction.setDescription("Open instructions in a web browser");
    finishAction.setDefault(true);
    getCancelAction().setText("Close");

    setSteps(List.of(
        new InstructionsSelectionStep(context.getRecorder(), context.getPreferences()),
        new RepositorySetupStep(context)
    ));
    setHelpTopic(ActionResources.YouMonitorTopics.ideAndCommandLine);
  }
}
