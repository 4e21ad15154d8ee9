/*
 * Builds the first wizard step, a radio group of the four discovery methods plus a help link, and
 * records the user's choice in the shared Config. validate is the only place in this class where
 * the choice is written. The next-step routing that reads getDiscoveryMethod therefore sees the
 * method only after this step has validated.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.connection.DiscoveryMethod;
import com.alvero.v.ssh.Config;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.actions.HelpAction;
import com.alvero.ui.RowPanel;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;
import com.alvero.ae.wizard.RadioGroupPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class DiscoveryMethodStep implements WizardStep<Config> {

  private final @NotNull JPanel panel;

  /**
   * Each option maps a label and a multi-line description to a DiscoveryMethod value; validate
   * treats a null selected value as no choice made.
   */
  private final @NotNull RadioGroupPanel<DiscoveryMethod> methodChooser =
      new RadioGroupPanel<>("Application discovery method");

  public DiscoveryMethodStep() {
    methodChooser.addOption(
        "AWS SSM{A}",
        DiscoveryMethod.AWS_TUNNEL,
        "Connect to an AWS instance using AWS CLI with SSM plugin.");
    methodChooser.addOption(
        "Direct connect{D}",
        DiscoveryMethod.DIRECT_CONNECT,
        "Directly connect to the port opened by the profiler agent. Using this",
        "method you can profile only the applications with already loaded",
        "profiler agents.");
    methodChooser.addOption(
        "SSH access{S}", DiscoveryMethod.SSH_ACCESS,
        "Log into the remote host using SSH and find running Java processes.",
        "If Java process is running without the profiler agent, then profiler",
        "agent will be uploaded to the host and attached to the running process.");
    methodChooser.addOption(
        "Acme Connection Broker{B}",
        DiscoveryMethod.CONNECTION_BROKER,
        "Connect to the profiler agents through a connection broker."
        );

    GridBuilder grid = new GridBuilder(1);

    grid.add(methodChooser);
    RowPanel row = new RowPanel();
    row.addText("For more information about each method refer to the ");
    row.addComponent(HelpAction.createHelpButton(HelpAction.CONNECTION_WIZARD.withAnchor("methods"), null, "help"));
    row.addText(".");
    grid.add(row).setTopGap(DpiScale.scale(2.0));

    grid.addFiller().setTopGap(DpiScale.scale(1.5));
    panel = grid.getPanel();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull Config connection) {
    // The step is never skipped, so it shows on every pass through the wizard.
    return false;
  }

  @Override
  public @Nullable String validate(@NotNull Config connection, @NotNull WizardPanel.Direction dir) {
    // The direction argument is not used, so the same check runs whichever way the user moves;
    // with no selection the step returns the error text and leaves the Config unchanged.
    DiscoveryMethod method = methodChooser.getSelectedValue();
    if (method == null) {
      return "Choose application discovery method";
    }
    connection.setDiscoveryMethod(Preconditions.requireNonNull(method));
    return null;
  }
}
