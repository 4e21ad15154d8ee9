/*
 * Builds the connection wizard over one shared Config and wires its steps into a branching path.
 * Each anonymous step overrides isNextStep to say whether a given candidate step comes after it,
 * mostly by reading the discovery method that the first step stores in the Config. SSH access runs
 * through ConnectionPane, SshTunnelPanelAdapter and ConnectionTab. Direct connect runs through
 * DirectConnectStep and SshTunnelPanelAdapter, and AWS SSM runs through LicenseStep and
 * ConnectionTab. The broker method runs through an optional LicenseAgreementStep, then
 * ConnectionSettingsStep and SshTunnelPanelAdapter, and every path ends at TestStep.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.util.List;

public class ConnectionStepList extends WizardPanel<Config> {

  public ConnectionStepList(@NotNull ServiceComponent service) {
    // All steps read and write this one Config, so a value saved by an earlier step is what later
    // steps load and what isNextStep branches on.
    super(new Config());
    // Each step tells which step follows it for the chosen discovery method.
    setSteps(List.of(
        new DiscoveryMethodStep() {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            return switch (config.getDiscoveryMethod()) {
              case SSH_ACCESS -> step instanceof ConnectionPane;
              case DIRECT_CONNECT -> step instanceof DirectConnectStep;
              case AWS_TUNNEL -> step instanceof LicenseStep;
              // The broker EULA state is read when the wizard asks for the next step, so once it
              // is accepted the license agreement page is bypassed and the path goes straight to
              // the broker settings.
              case CONNECTION_BROKER -> service.getBrokerEula().isAccepted()
                  ? step instanceof ConnectionSettingsStep
                  : step instanceof LicenseAgreementStep;
            };
          }
        },
        new LicenseAgreementStep(service) {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            return step instanceof ConnectionSettingsStep;
          }
        },
        new DirectConnectStep() {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            return step instanceof SshTunnelPanelAdapter;
          }
        },
        new ConnectionPane(service) {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            return step instanceof SshTunnelPanelAdapter;
          }
        },
        new LicenseStep(service) {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            return step instanceof ConnectionTab;
          }
        },
        new ConnectionSettingsStep() {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            return step instanceof SshTunnelPanelAdapter;
          }
        },
        new SshTunnelPanelAdapter(service) {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            // Direct connect and broker connections also reach this step; only SSH access goes on
            // to ConnectionTab, and every other method ends at TestStep.
            return switch (config.getDiscoveryMethod()) {
              case SSH_ACCESS -> step instanceof ConnectionTab;
              default -> step instanceof TestStep;
            };
          }
        },
        new ProxySettingsStep() {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            return switch (config.getDiscoveryMethod()) {
              case SSH_ACCESS, AWS_TUNNEL -> step instanceof ConnectionTab;
              default -> step instanceof TestStep;
            };
          }
        },
        new ConnectionTab(service) {
          @Override
          public boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step) {
            return step instanceof TestStep;
          }
        },
        new TestStep(service)
    ));
  }

  /** Shows the wizard as a modal dialog with the title (DialogPanel.show). */
  public void showWizard(@NotNull String title) {
    show(title);
  }
}
