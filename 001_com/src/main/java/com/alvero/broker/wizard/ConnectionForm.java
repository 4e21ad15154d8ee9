/*
 * Main wizard page for an SSH connection: it shows a connection name, a host and SSH port, and the
 * AuthPanel. load copies a Config's name, endpoint and AuthParams into the fields, and save
 * validates the fields and writes them back into that Config. The same panel instance keeps its
 * state between a load and the save that follows it.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.connection.AuthParams;
import com.alvero.connection.BrokerAddress;
import com.alvero.connection.DiscoveryMethod;
import com.alvero.v.ssh.Config;
import com.alvero.v.ssh.SshConfig;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.WrappedText;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ConnectionForm implements ConnectionPage {
  private final @NotNull JPanel panel;
  final @NotNull JTextField hostField;
  private final @NotNull JTextField sshPortField;
  private final @NotNull AuthPanel authPanel;

  public final @NotNull JTextField nameField;

  public ConnectionForm(@NotNull ServiceComponent component) {
    nameField = SwingUtils2.createSizedTextField(20);
    hostField = SwingUtils2.createSizedTextField(5);
    sshPortField = SwingUtils2.createSizedTextField(5);
    GridBuilder b = new GridBuilder(1);
    // The header combines the shared method label prefix with the display name of SSH access.
    b.addHeader(SwingUtils2.createMediumLabel(TextFieldValidators.METHOD_LABEL + DiscoveryMethod.SSH_ACCESS.getDisplayName()));
    b.addFilled(new WrappedText(
        "Profiler uses SSH to log into the remote host and find running\n" +
            "Java applications.")).topInset(DpiScale.scale(1.0)).bottomInset(DpiScale.scale(2.0));

    GridBuilder nameGrid = new GridBuilder(2);

    nameGrid.addLabel("Connection name: ");
    nameGrid.addFilled(nameField);
    nameGrid.add(SwingUtils2.createTextLabel("Name by which the connection is shown in the \"Monitor Applications\" list.")).
        topInset(DpiScale.scale(0.5)).span(2);

    b.addFilled(nameGrid.build());

    GridBuilder hostGrid = new GridBuilder(4);

    hostGrid.addLabel("Host: ");
    hostGrid.addFilled(hostField);
    hostGrid.addLabel("SSH port: ").leftInset(DpiScale.scale(1.0));
    hostGrid.add(sshPortField);
    final String address = "Address of the machine where Java processes run.";
    hostGrid.add(SwingUtils2.createTextLabel(address)).topInset(DpiScale.scale(0.5)).span(4);
    b.addFilled(hostGrid.build()).topInset(DpiScale.scale(1.5));

    b.addHeader(SwingUtils2.createMediumLabel("Authentication")).topInset(DpiScale.scale(1.5));
    GridBuilder authGrid = new GridBuilder(1);
    // The AuthPanel is created here and kept in a field, so load and save reach the same method
    // pages the user edits.
    authPanel = new AuthPanel(component);
    authGrid.addFilled(authPanel.getComponent());
    b.addFilled(authGrid.build()).topInset(DpiScale.scale(1.5));
    b.addFiller().topInset(DpiScale.scale(1.5));
    panel = b.build();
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
    final SshConfig sshConfig = config.getSshConfig();
    final BrokerAddress endPoint = sshConfig.getEndPoint();
    nameField.setText(config.getName());
    hostField.setText(endPoint.getHost());
    sshPortField.setText(Integer.toString(endPoint.getPort()));
    // The AuthParams held by the config are unwrapped with getValue before being passed to the
    // auth panel.
    final AuthParams authParams = sshConfig.getAuthParams().getValue();
    authPanel.setConfig(authParams);
  }

  @Override
  public void save(@NotNull Config config) throws ValidationException {
    config.setName(
        TextFieldValidators.requireText(nameField, "Connection name can not be empty")
    );
    final String host = TextFieldValidators.requireHost(hostField);
    final int sshPort = TextFieldValidators.requirePort(sshPortField);
    final AuthParams authParams = authPanel.buildConfig();
    final SshConfig sshConfig = config.getSshConfig();
    // The endpoint and AuthParams are written only after every field has passed validation.
    sshConfig.setEndPoint(new BrokerAddress(host, sshPort));
    sshConfig.setAuthParams(authParams);
  }
}
