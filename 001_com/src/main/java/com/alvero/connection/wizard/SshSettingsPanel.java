/*
 * Swing wizard page that edits the SSH side of a connection profile: display name, host, port and
 * the authentication held by a nested SshAuthPanel. The constructor lays out captions, help text,
 * nested grids for name and host/port, and the auth panel's component, and keeps the result as the
 * page component. load copies a profile's name, endpoint and credential settings into the fields.
 * save marks the profile changed, reads the fields back, and installs a new endpoint and the auth
 * panel's credentials on the profile's session.
 */
package com.alvero.connection.wizard;

import com.alvero.connection.Credentials;
import com.alvero.connection.SshEndpoint;
import com.alvero.remote.ConnectionProfile;
import com.alvero.remote.ControllerSession;
import com.alvero.di.AppComponent;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HelpText;
import com.alvero.ui.SwingUtils;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public final class SshSettingsPanel implements ConnectionPage {
  @NotNull
  private final JPanel settingsPanel;

  @NotNull
  public final JTextField nameField;

  /**
   * Package-private, so other classes in the wizard package can read or fill the host directly,
   * unlike the private port field.
   */
  final @NotNull JTextField hostField;
  private final @NotNull JTextField portField;

  @NotNull
  private final SshAuthPanel authPanel;

  public SshSettingsPanel(@NotNull AppComponent appComponent) {
    nameField = SwingUtils.createTextField(20);
    hostField = SwingUtils.createTextField(5);
    portField = SwingUtils.createTextField(5);

    GridBuilder mainGrid = new GridBuilder(1);
    mainGrid.addTitle(SwingUtils.createCaptionLabel(FormValidation.SECTION_PREFIX + "SSH access"));
    mainGrid.addComponent(new HelpText("Profiler uses SSH to log into the remote host and find running\n" +
                            "Java applications.")).topGap(Dimens.scale(1.0)).bottomGap(Dimens.scale(2.0));

    GridBuilder nameGrid = new GridBuilder(2);
    nameGrid.addLabel("Connection name: ");
    nameGrid.addComponent(nameField);
    String nameHelp = "Name by which the connection is shown in the \"Monitor Applications\" list.";
    // The span given to each help label equals the number its grid was built with (2 here, 4 for
    // the host grid).
    nameGrid.addCell(createLabel(nameHelp))
      .topGap(Dimens.scale(0.5)).span(2);
    mainGrid.addComponent(nameGrid.build());

    GridBuilder hostGrid = new GridBuilder(4);
    hostGrid.addLabel("Host: ");
    hostGrid.addComponent(hostField);
    hostGrid.addLabel("SSH port: ").leftGap(Dimens.scale(1.0));
    hostGrid.addCell(portField);
    String hostHelp = "Address of the machine where Java processes run.";
    hostGrid.addCell(createLabel(hostHelp)).topGap(Dimens.scale(0.5)).span(4);
    mainGrid.addComponent(hostGrid.build()).topGap(Dimens.scale(1.5));

    mainGrid.addTitle(SwingUtils.createCaptionLabel("Authentication")).topGap(Dimens.scale(1.5));

    GridBuilder authGrid = new GridBuilder(1);
    authPanel = new SshAuthPanel(appComponent);
    authGrid.addComponent(authPanel.getComponent());
    mainGrid.addComponent(authGrid.build()).topGap(Dimens.scale(1.5));

    mainGrid.addFiller().topGap(Dimens.scale(1.5));

    settingsPanel = mainGrid.build();
  }

  @Override
  @NotNull
  public String getTitle() {
    return "Main";
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return settingsPanel;
  }

  @Override
  public void load(@NotNull ConnectionProfile profile) {
    ControllerSession session = profile.getSession();
    SshEndpoint endpoint = session.getEndpoint();

    nameField.setText(profile.getName());
    hostField.setText(endpoint.getHost());
    // The port is shown as decimal text, so an endpoint port of 22 appears as "22".
    portField.setText(Integer.toString(endpoint.getPort()));

    authPanel.loadSettings(session.getCredentials().getSettings());
  }

  @Override
  public void save(@NotNull ConnectionProfile profile) {
    // The changed flag is set before any field is read, so it stays set even if a later read
    // throws.
    profile.setChanged(true);

    // Field values are validated while being read
    profile.setName(FormValidation.requireText(nameField, "Name can not be empty"));
    String host = FormValidation.readText(hostField);
    int port = FormValidation.readInt(portField);

    // Credentials are fetched before the session is touched, so a throw here leaves the old
    // endpoint in place.
    Credentials credentials = authPanel.getCredentials();

    ControllerSession session = profile.getSession();
    session.setEndpoint(new SshEndpoint(host, port));
    session.setCredentials(credentials);
  }
}
