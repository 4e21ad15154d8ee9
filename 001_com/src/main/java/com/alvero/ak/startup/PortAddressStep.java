/*
 * Wizard step that edits the agent's port range and listen address held in
 * JeeWizardState.generator.agentOptions. applyOptions parses the current joined option string into
 * the port field, the address field and the connectivity mode. validateStep checks the input,
 * rewrites the port= and listen= options in place, and has the native layer validate the result.
 * The address field is enabled only in the custom mode; the selector listener and applyOptions
 * keep it in sync.
 */
package com.alvero.ak.startup;

import com.alvero.Natives;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.appserver.AgentOptions;
import com.alvero.appserver.IntegrationWizard;
import com.alvero.appserver.ScriptGenerator;
import com.alvero.util2.Checks;
import com.alvero.util2.NetworkAddressValidator;
import com.alvero.support.StringUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract; JeeWizard creates it as an anonymous subclass that supplies isFollowedBy.
 */
abstract class PortAddressStep implements WizardStep<JeeWizardState> {
  @NotNull private final JPanel rootPanel = new JPanel(new GridBagLayout());
  @NotNull private final JTextField portField;
  @NotNull private final JTextField addressField;
  /**
   * Selects one ConnectivityMode; its value decides both the address field's enabled state and
   * which listen= option is written.
   */
  @NotNull private final ModeSelector<ConnectivityMode> modeSelector;

  PortAddressStep() {
    int i = 0;

    GridBuilder builder = new GridBuilder(2);
    this.portField = SwingUtils.createTextField(20);
    builder.add(ComponentUtils.createLabelFor("Profiler agent port range: {r}", this.portField));
    builder.addWide(this.portField);
    // Example text spans both grid columns under the port field.
    builder.add(createLabel("For example: 10001-10010 or 10021")).topInset(Dimens.scaled(0.5)).span(2);

    this.rootPanel.add(builder.getPanel(),
                       new GridConstraints(0, i++, 2, 1, 1.0, 0.0, Position.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0)));

    this.modeSelector = new ModeSelector<>("Profiler connectivity options");
    // Each option pairs a label with a mode and a help text from IntegrationWizard.
    this.modeSelector.addOption("Most security{M}", ConnectivityMode.LOCAL, IntegrationWizard.LOOPBACK_HELP);
    this.modeSelector.addOption("Easy access{E}", ConnectivityMode.ALL, IntegrationWizard.ALL_INTERFACES_HELP);
    this.modeSelector.addOption("Advanced{A}", ConnectivityMode.CUSTOM, IntegrationWizard.SPECIFIC_IP_HELP);
    this.modeSelector.addActionListener(e -> this.updateAddressEnabled());
    this.rootPanel.add(this.modeSelector,
                       new GridConstraints(0, i++, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(Dimens.scaled(1.5), 0, 0, 0)));

    builder = new GridBuilder(2);
    this.addressField = SwingUtils.createTextField(20);
    builder.add(ComponentUtils.createLabelFor("IP address: {I}", this.addressField));
    builder.addWide(this.addressField);
    this.rootPanel.add(builder.getPanel(),
                       new GridConstraints(0, i++, 2, 1, 1.0, 0.0, Position.WEST, Fill.BOTH, new Insets(Dimens.scaled(0.5), this.modeSelector.getIndent(), 0, 0)));

    this.rootPanel.add(new JLabel(), new GridConstraints(0, i, 1, 1, 0.0, 1.0, Position.WEST, Fill.NONE));
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    JPanel something = this.rootPanel;
    if (something == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return something;
    }
  }

  @Override
  public boolean applyOptions(@NotNull JeeWizardState state) {
    ScriptGenerator generator = state.generator;
    if (generator == null) {
      Checks.throwNpe();
    }

    AgentOptions agentOptions = generator.agentOptions;
    String optionsString = agentOptions.joinOptions();
    String portString = null;
    String addressString = null;

    // Options are split on commas; if a prefix occurs more than once, the last occurrence wins.
    // Example: "port=10021,listen=all" gives port "10021" and address "all".
    for(String option : optionsString.split(",")) {
      if (option.startsWith("port=")) {
        portString = StringUtils.substringAfter(option, "port=");
      }

      if (option.startsWith("listen=")) {
        addressString = StringUtils.substringAfter(option, "listen=");
      }
    }

    // A missing port option shows the default range 10001-10010, which validateStep leaves
    // unwritten.
    String portText = StringUtils.orDefault(portString, "10001-10010");
    this.portField.setText(portText);
    // No listen option or "localhost" selects LOCAL, "all" selects ALL, and any other value
    // selects CUSTOM and fills the address field; otherwise the address field keeps its previous
    // text.
    if (addressString != null && !addressString.equals("localhost")) {
      if (addressString.equals("all")) {
        this.modeSelector.setSelected(ConnectivityMode.ALL);
      } else {
        this.addressField.setText(addressString);
        this.modeSelector.setSelected(ConnectivityMode.CUSTOM);
      }
    } else {
      this.modeSelector.setSelected(ConnectivityMode.LOCAL);
    }

    // The mode was set programmatically, so the address field's enabled state is refreshed
    // explicitly here.
    this.updateAddressEnabled();
    return false;
  }

  private void updateAddressEnabled() {
    boolean b = this.modeSelector.getSelected() == ConnectivityMode.CUSTOM;
    this.addressField.setEnabled(b);
  }

  @Nullable
  @Override
  public String validateStep(@NotNull JeeWizardState state, @NotNull Wizard.Direction direction) {
    ScriptGenerator generator = state.generator;
    if (generator == null) {
      Checks.throwNpe();
    }

    ConnectivityMode mode = this.modeSelector.getSelected();
    if (mode == null) {
      Checks.throwNpe();
    }

    String address = ComponentUtils.getTrimmedText(this.addressField);
    // The address is checked only in CUSTOM mode, so an invalid leftover address is ignored for
    // the other modes.
    if (mode == ConnectivityMode.CUSTOM && !NetworkAddressValidator.isValidAddress(address)) {
      return "IP address is invalid";
    }

    String port = ComponentUtils.getTrimmedText(this.portField);
    if (!IntegrationWizard.isValidPortSpec(port)) {
      return "Port range is invalid";
    }

    AgentOptions agentOptions = generator.agentOptions;
    // LOCAL adds no listen option, which applyOptions reads back as LOCAL.
    agentOptions.removeOptionsWithPrefix("listen=");
    if (mode == ConnectivityMode.ALL) {
      agentOptions.addOption("listen=all");
    } else if (mode == ConnectivityMode.CUSTOM) {
      agentOptions.addOption("listen=" + address);
    }

    agentOptions.removeOptionsWithPrefix("port=");
    // An empty port or the default range is omitted, so the default is implied rather than stored.
    if (!(port.isEmpty() || port.equals("10001-10010"))) {
      agentOptions.addOption("port=" + port);
    }

    // The options are already rewritten when this runs, so a native error leaves the new values in
    // place; an empty error string means valid.
    String error = Natives.validateStartupOptions(agentOptions.joinOptions());
    return error.isEmpty() ? null : "Invalid option: " + error;
  }

  private static enum ConnectivityMode {
    ALL,
    CUSTOM,
    LOCAL
  }
}
