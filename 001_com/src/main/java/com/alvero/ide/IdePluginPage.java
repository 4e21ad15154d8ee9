/*
 * Builds a two-step wizard for IDE plugin setup over one shared IdeSelection: a choice panel
 * followed by an integration panel, both fed by the same StepRegistry.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IdePluginPage extends Wizard<IdeSelection> {

  public IdePluginPage(@NotNull AppComponent2 context) {
    super(new IdeSelection());

    var provider = new StepRegistry(context);
    setSteps(List.of(new IdeChoicePanel(context, provider) {
      // Only the integration panel counts as the step after the choice panel, which fixes the
      // wizard's order.
      @Override
      public boolean isNextStep(@NotNull IdeSelection menuState, @NotNull WizardStep<IdeSelection> step) {
        return step instanceof IdeIntegrationPanel;
      }
    }, new IdeIntegrationPanel( provider)));
  }

  @Override
  @NotNull
  protected String getFinishLabel() {
    return "Install Plugin" + '{' + 'I' + '}';
  }
}
