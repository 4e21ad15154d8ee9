/*
 * Assembles the launch wizard as five steps over one shared LaunchTarget: server chooser, server
 * selection, launch options, network options, then server options. Each of the first four steps is
 * an anonymous subclass whose validateTarget accepts a proposed next step only if it is an
 * instance of the page type that follows it in the list, so the steps form a fixed chain. The last
 * page adds no such override.
 */
package com.alvero.ae.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.util.List;

public class OptionValidationStep extends WizardPanel<LaunchTarget> {
  public OptionValidationStep(@NotNull final ServiceComponent service) {
    super(new LaunchTarget());
    setSteps(
        List.of(
            new ServerChooserPanel(service) {
              @Override
              public boolean validateTarget(@NotNull final LaunchTarget target, @NotNull final WizardStep<LaunchTarget> nextStep) {
                return nextStep instanceof ServerSelectionPage;
              }
            },
            new ServerSelectionPage() {
              @Override
              public boolean validateTarget(@NotNull final LaunchTarget target, @NotNull final WizardStep<LaunchTarget> nextStep) {
                return nextStep instanceof LaunchOptionsPage;
              }
            },
            new LaunchOptionsPage(service.getOwner()) {
              @Override
              public boolean validateTarget(@NotNull final LaunchTarget target, @NotNull final WizardStep<LaunchTarget> nextStep) {
                return nextStep instanceof NetworkOptionsPage;
              }
            },
            new NetworkOptionsPage() {
              @Override
              public boolean validateTarget(@NotNull final LaunchTarget target, @NotNull final WizardStep<LaunchTarget> nextStep) {
                return nextStep instanceof ServerOptionsPage;
              }
            },
            new ServerOptionsPage(service)));
  }
}
