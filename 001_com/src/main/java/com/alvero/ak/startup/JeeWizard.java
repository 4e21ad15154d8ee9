/*
 * Builds a wizard whose steps all share one JeeWizardState and run in a fixed chain: Accumulator,
 * StepRule, ThreadPoolRule, PortAddressStep, then JeeWizardStep. Each anonymous subclass overrides
 * isFollowedBy to accept only an instance of the next step's type, ignoring the state, so the list
 * order and these checks must be changed together.
 */
package com.alvero.ak.startup;

import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.di.AppComponent2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JeeWizard extends Wizard<JeeWizardState> {
  public JeeWizard(@NotNull final AppComponent2 appComponent) {
    super(new JeeWizardState());

    // JeeWizardStep is added without an isFollowedBy override here, so whatever it inherits from
    // GuardedStep decides what follows the last step.
    setSteps(List.of(
      new Accumulator(appComponent) {
        public boolean isFollowedBy(@NotNull JeeWizardState state, @NotNull WizardStep<JeeWizardState> wizardStep) {
          return wizardStep instanceof StepRule;
        }
      },
      new StepRule() {
        public boolean isFollowedBy(@NotNull JeeWizardState state, @NotNull WizardStep<JeeWizardState> wizardStep) {
          return wizardStep instanceof ThreadPoolRule;
        }
      },
      new ThreadPoolRule(appComponent.getThreadPool()) {
        public boolean isFollowedBy(@NotNull JeeWizardState state, @NotNull WizardStep<JeeWizardState> wizardStep) {
          return wizardStep instanceof PortAddressStep;
        }
      },
      new PortAddressStep() {
        public boolean isFollowedBy(@NotNull JeeWizardState state, @NotNull WizardStep<JeeWizardState> wizardStep) {
          return wizardStep instanceof JeeWizardStep;
        }
      },
      new JeeWizardStep(appComponent)

    ));
  }
}
