/*
 * Builds and backs the direct-connect form, which holds a connection name, a host, an agent port
 * list and an optional reverse proxy path. GridBuilder rows pair each label with its field and
 * hint. load copies a Config's name and AgentAddress into the fields. save validates them and
 * writes them back, throwing a ValidationException that names the offending field.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.connection.AgentAddress;
import com.alvero.connection.DiscoveryMethod;
import com.alvero.v.ssh.Config;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.WrappedText;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DirectConnectPage implements ConnectionPage {
  private final @NotNull JComponent panel;

  /**
   * The name and host fields are public and the proxy path field is package-visible, so other code
   * can read or set them directly; portsField is reached only through load and save.
   */
  public final @NotNull JTextField connectionNameField = SwingUtils2.createSizedTextField(20);
  public final @NotNull JTextField hostField = SwingUtils2.createSizedTextField(20);
  final @NotNull JTextField proxyPathField = SwingUtils2.createTextField();
  private final @NotNull JTextField portsField = SwingUtils2.createTextField();

  public DirectConnectPage() {
    GridBuilder grid = new GridBuilder(1);

    grid.addHeader(SwingUtils2.createMediumLabel(
        TextFieldValidators.METHOD_LABEL + DiscoveryMethod.DIRECT_CONNECT.getDisplayName()));
    String s =
          "Profiler scans open ports of the remote host to find the profiler agents.";
    grid.add(new WrappedText(s)).setTopGap(DpiScale.scale(1.0))
        .setBottomGap(DpiScale.scale(2.0));

    GridBuilder row = new GridBuilder(2);
    row.addLabel("Connection name: ");
    row.add(connectionNameField);
    row.addHint(
            SwingUtils2.createTextLabel(
                "Name by which the connection is shown in the \"Monitor Applications\" list."))
        .setTopGap(DpiScale.scale(0.5))
        .setSpan(2);
    grid.add(row.getPanel());

    s = "Address of the machine where Java processes run.";
    row = new GridBuilder(2);
    row.addLabel("Host: ");
    row.add(hostField);
    row.addHint(SwingUtils2.createTextLabel(s))
        .setTopGap(DpiScale.scale(0.5))
        .setSpan(2);
    grid.add(row.getPanel())
        .setTopGap(DpiScale.scale(1.5));

    row = new GridBuilder(2);
    row.addLabel("Profiler agent port(s): ");
    row.add(portsField);
    row.addHint(SwingUtils2.createTextLabel("Scan these ports of the remote host to detect profiler agents."))
            .setTopGap(DpiScale.scale(0.5)).setSpan(2);
    // Starts a second hint row beneath the ports field, so the format example sits under the
    // description.
    row.nextRow();
    row.addHint(SwingUtils2.createTextLabel("For example: 10001-10010,10020,10021"))
            .setTopGap(DpiScale.scale(0.5)).setSpan(2);

    grid.add(row.getPanel()).setTopGap(DpiScale.scale(1.5));

    row = new GridBuilder(2);
    row.addLabel("Reverse HTTP proxy path: ");
    row.add(proxyPathField);
    row.addHint(SwingUtils2.createTextLabel("Optional reverse HTTP proxy path. For example: /my_agent/"))
        .setTopGap(DpiScale.scale(0.5))
        .setSpan(2);
    grid.add(row.getPanel())
        .setTopGap(DpiScale.scale(1.5));

    grid.addFiller().setTopGap(DpiScale.scale(1.5));
    panel = grid.getPanel();
  }

  @Override
  public @NotNull String getTitle() {
    return "Main";
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel;
  }

  @Override
  public void load(@NotNull Config config) {
    // Fields get the stored strings as they are, including the raw ports text, so a reload shows
    // what was last saved.
    AgentAddress address = config.getAgentAddress();
    hostField.setText(address.getHost());
    portsField.setText(address.ports);
    proxyPathField.setText(address.reverseProxyPath);
    connectionNameField.setText(config.getName());
  }

  @Override
  public void save(@NotNull Config config) throws ValidationException {
    // The Config is changed step by step: the name is set before host and ports are checked. A
    // save that fails on a later field therefore leaves the new name in the Config while the old
    // agent address stays.
    config.setName(TextFieldValidators.requireText(connectionNameField, "Connection name can not be empty"));
    String host = TextFieldValidators.requireHost(hostField);
    String portRange = SwingUtils.getTrimmedText(portsField);
    String proxyPath = SwingUtils.getTrimmedText(proxyPathField);
    // A null result is reported as invalid port input; a result of 101 ports is rejected below,
    // while 100 is accepted.
    int[] ports = AgentAddress.parsePorts(portRange);
    if (ports == null) {
      throw new ValidationException("Invalid profiler port(s)", portsField);
    }
    if (ports.length > 100) {
      throw new ValidationException(
              "Port range is too wide. Please narrow it down to at most 100 ports.", portsField);
    }
    // The trimmed port text, not the parsed array, is stored in the AgentAddress.
    config.setAgentAddress(new AgentAddress(host, portRange, proxyPath));
  }
}
