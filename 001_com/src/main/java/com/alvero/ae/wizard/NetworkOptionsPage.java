/*
 * Wizard page that edits two agent network options: the port range and the address the agent
 * listens on. loadOptions splits the profile's comma-separated option string to fill the port
 * field and pick a connectivity choice. validateOptions checks both inputs, rewrites the listen=
 * and port= entries in the same profile's options, and then passes the whole option string to
 * Natives for a final check. The IP field is editable only while the custom choice is selected;
 * updateIpField keeps this in step, called both by the radio listener and at the end of
 * loadOptions. The class is abstract, so it is used through a subclass.
 */
package com.alvero.ae.wizard;

import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.support.Strings.orDefault;
import static com.alvero.support.Strings.substringAfter;
import static com.alvero.ui.DpiScale.scale;
import static com.alvero.ui.SwingUtils.getTrimmedText;
import static com.alvero.ui.SwingUtils2.createSizedTextField;
import static com.alvero.ui.SwingUtils2.createTextLabel;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.appserver.AgentOptions;
import com.alvero.appserver.ConfigProfile;
import com.alvero.appserver.FileUtils;
import com.alvero.support.AddressUtils;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

abstract class NetworkOptionsPage implements LaunchStep {
  @NotNull private final JPanel panel = new JPanel(new GridBagLayout());
  @NotNull private final JTextField portField;
  @NotNull private final JTextField ipField;
  @NotNull private final RadioGroupPanel<Connectivity> connectivityGroup;

  NetworkOptionsPage() {
    // rowCount is post-incremented as each block is added, so the blocks take consecutive row
    // indexes and the empty label at the end reuses the final value.
    int rowCount = 0;
    final GridBuilder builder = new GridBuilder(2);
    portField = createSizedTextField(20);
    builder.add(SwingUtils.createLabelFor("Profiler agent port range: {r}", portField));
    builder.addStretched(portField);
    builder
        .add(createTextLabel("For example: 10001-10010 or 10021"))
        .topInset(DpiScale.scale(0.5)).span(2);
    panel.add(
        builder.getPanel(),
        new GridConstraints(
            0,
            rowCount++,
            2,
            1,
            1,
            0,
            Anchor.CENTER,
            Fill.BOTH,
            new Insets(0, 0, 0, 0)));

    // The three choices map to stored options as follows: LOCAL writes no listen= entry, ALL
    // writes listen=all, and CUSTOM writes listen= followed by the typed address; loadOptions
    // reverses this mapping.
    connectivityGroup = new RadioGroupPanel<>("Profiler connectivity options");
    connectivityGroup.addOption("Most security{M}", Connectivity.LOCAL, AgentOptions.LISTEN_LOCALHOST_HELP);
    connectivityGroup.addOption("Easy access{E}", Connectivity.ALL, AgentOptions.LISTEN_ALL_HELP);
    connectivityGroup.addOption("Advanced{A}", Connectivity.CUSTOM, AgentOptions.LISTEN_IP_HELP);
    // Any change of selection re-evaluates whether the IP field is editable.
    connectivityGroup.addActionListener(event -> updateIpField());
    panel.add(
        connectivityGroup,
        new GridConstraints(
            0,
            rowCount++,
            1,
            1,
            1,
            0,
            Anchor.WEST,
            Fill.HORIZONTAL,
            new Insets(scale(1.5), 0, 0, 0)));

    final GridBuilder ipBuilder = new GridBuilder(2);
    ipField = createSizedTextField(20);
    ipBuilder.add(SwingUtils.createLabelFor("IP address: {I}", ipField));
    ipBuilder.addStretched(ipField);
    panel.add(
        ipBuilder.getPanel(),
        new GridConstraints(
            0,
            rowCount++,
            2,
            1,
            1,
            0,
            Anchor.WEST,
            Fill.BOTH,
            new Insets(DpiScale.scale(0.5), connectivityGroup.getFirstOptionValue(), 0, 0)));

    panel.add(
        new JLabel(), new GridConstraints(0, rowCount, 1, 1, 0, 1, Anchor.WEST, Fill.NONE));
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean loadOptions(@NotNull final LaunchTarget target) {
    // target.profile must already be set when this page loads, and its options are the source of
    // both values.
    final FileUtils file = requireNonNull(target.profile).options;
    String port = null;
    String listen = null;
    // Each comma-separated entry is tested against both prefixes, and a later duplicate overwrites
    // an earlier one; for example "port=10021,listen=all" yields port "10021" and listen "all".
    for (final String arg : file.toOptionString().split(",")) {
      if (arg.startsWith("port=")) {
        port = substringAfter(arg, "port=");
      }
      if (arg.startsWith("listen=")) {
        listen = substringAfter(arg, "listen=");
      }
    }
    // With no port= entry the field shows the default range; validateOptions leaves the default
    // out again when saving, so the default never needs to be stored.
    final String portText = orDefault(port, "10001-10010");
    portField.setText(portText);

    // A missing listen= entry counts as localhost, which matches validateOptions writing nothing
    // for LOCAL. Any value other than localhost or all is taken as a custom address and shown in
    // the IP field.
    if (listen == null || listen.equals("localhost")) {
      connectivityGroup.selectValue(Connectivity.LOCAL);
    } else if (listen.equals("all")) {
      connectivityGroup.selectValue(Connectivity.ALL);
    } else {
      ipField.setText(listen);
      connectivityGroup.selectValue(Connectivity.CUSTOM);
    }
    // Called directly so the IP field's enabled state matches the loaded choice even if no
    // listener event is relied on.
    updateIpField();
    return false;
  }

  private void updateIpField() {
    ipField.setEnabled(connectivityGroup.getSelectedValue() == Connectivity.CUSTOM);
  }

  @Override
  @Nullable2
  public String validateOptions(@NotNull final LaunchTarget target, @NotNull final WizardPanel.Direction direction) {
    final ConfigProfile profile = requireNonNull(target.profile);

    // A selection must exist here; loadOptions always selects one of the three values.
    final Connectivity connectivity = requireNonNull(connectivityGroup.getSelectedValue());
    final String ip = getTrimmedText(ipField);
    // The address is checked only for the custom choice; for the other choices, whatever text sits
    // in the disabled field is ignored.
    if (connectivity == Connectivity.CUSTOM && !AddressUtils.isValidAddress(ip)) {
      return "IP address is invalid";
    }
    final String portRange = getTrimmedText(portField);
    if (!AgentOptions.isValidPortSpec(portRange)) {
      return "Port range is invalid";
    }

    // Both input checks run before the profile's options are touched, so a rejected page leaves
    // them unchanged. Old listen= entries are removed first so that repeated passes through the
    // page do not pile up entries.
    final FileUtils optionsFile = profile.options;
    optionsFile.removeOptionsStartingWith("listen=");
    if (connectivity == Connectivity.ALL) {
      optionsFile.add("listen=all");
    } else if (connectivity == Connectivity.CUSTOM) {
      optionsFile.add("listen=" + ip);
    }

    optionsFile.removeOptionsStartingWith("port=");
    // Empty input and the default range both leave port= out: "10001-10010" writes nothing, while
    // "10021" writes port=10021.
    if (!portRange.isEmpty() && !portRange.equals("10001-10010")) {
      optionsFile.add("port=" + portRange);
    }

    // The native check sees the full option string, including entries from other pages, and a
    // non-empty result is its error text. The profile's options already hold the new values at
    // this point, even when this check fails.
    final String arguments = optionsFile.toOptionString();
    final String error = Natives.validateStartupOptions(arguments);
    if (!error.isEmpty()) {
      return "Invalid option: " + error;
    }
    return null;
  }

  /**
   * Values carried by the radio options; LOCAL also stands for a profile with no listen= entry.
   */
  private enum Connectivity {
    ALL,
    CUSTOM,
    LOCAL
  }
}
