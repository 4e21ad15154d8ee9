/*
 * Wizard step that collects a TeamCity server address and either guest or basic credentials, then
 * connects a RemoteSession when the user moves forward. The constructor builds the Swing form and
 * keeps references to the address field, the radio group and the two credential fields.
 * updateAuthFields enables the credentials only for basic authentication. validate normalizes and
 * checks the input, builds an AuthPathSource and returns whatever RemoteSession.connect returns,
 * so a null result lets the step pass. isNextStep then chooses RepositoryListStep.
 */
package com.alvero.youmonitor.remote;

import com.alvero.ae.wizard.RadioGroupPanel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.net.ServerAddress;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.Strings;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextField;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;
import com.alvero.youmonitor.i.remote.AuthPathSource;
import com.alvero.youmonitor.i.remote.BasicAuth;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ImportStep implements WizardStep<RemoteSession> {
  @NotNull
  private final JPanel panel;

  @NotNull
  private final TextField address;

  @NotNull
  private final RadioGroupPanel<AuthType>  authChoice;
  @NotNull
  private final JPasswordField passwordField;
  @NotNull
  private final JTextField userNameField;

  @Override
  @NotNull
  public JComponent getComponent() {
    JPanel panel = this.panel;
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return panel;
  }

  private enum AuthType {
    BASIC, GUEST
  }

  /**
   * Brings the enabled state of the credential fields in line with the radio choice. It always
   * returns false, and isSkipped passes that result on, so this step is never skipped.
   */
  public boolean refresh(@NotNull RemoteSession remoteSession) {
    if (remoteSession == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    updateAuthFields();

    return false;
  }


  @Override
  public boolean isSkipped(@NotNull RemoteSession remoteSession) {
    if (remoteSession == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    return refresh(remoteSession);
  }

  @Override
  public boolean isNextStep(@NotNull RemoteSession remoteSession, @NotNull WizardStep<RemoteSession> wizardStep) {
    if (remoteSession == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (wizardStep == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    return wizardStep instanceof RepositoryListStep;
  }

  @Nullable2
  @Override
  public String validate(@NotNull RemoteSession remoteSession, @NotNull WizardPanel.Direction direction) {
    if (remoteSession == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (direction == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // Going back skips every check and the connection attempt, so incomplete input never blocks
    // the Back direction.
    if (direction == WizardPanel.Direction.BACKWARD) return null;

    String s = address.getText().trim();
    if (!Strings.startsWith(s, "http://") && !Strings.startsWith(s, "https://")) {
      s = "http://" + s;
    }
    ServerAddress serverAddress = ServerAddress.parse(s);
    if (serverAddress == null) return "Invalid address";
    if (serverAddress.getHost().isEmpty()) return "Enter host name or IP address";

    BasicAuth ba;
    if (authChoice.getSelectedValue() == AuthType.BASIC) {
      String userName = SwingUtils.getTrimmedText(userNameField);
      // The user name is trimmed, but the password is taken as bytes. Either one being empty stops
      // validation with its own message, and the user name is checked first.
      byte[] password = SwingUtils.getPasswordBytes(passwordField);
      if (userName.isEmpty()) {
        return "Enter user name";
      }

      if (password.length == 0) {
        return "Enter password";
      }

      ba = new BasicAuth(userName, password);
    } else {
      // A guest connection passes a null BasicAuth to AuthPathSource.
      ba = null;
    }


    // Returns null on success, or a message such as "CANCELED_BY_USER", which becomes this step's
    // validation result.
    return remoteSession.connect(new AuthPathSource(serverAddress, ba));
  }

  public ImportStep(@NotNull PreferenceStore prefs) {
    if (prefs == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    GridBuilder b = new GridBuilder(1);

    GridBuilder b2 = new GridBuilder(2);
    // The address field is backed by the preference key "teamcity-add-remote".
    address = new TextField(new LocalizedString(prefs, "teamcity-add-remote"), null);
    b2.addComponent(SwingUtils.createLabelFor("TeamCity address: {d}", address));
    b2.addStretched(address);
    b.addComponent(b2.createPanel()).setFill(Fill.HORIZONTAL).setWeight(DpiScale.scaleToCellWidth(1.0));

    String[] cmt = {
        "The address of TeamCity build server in a browser.",
        "For example: \"https://teamcity-server\" or \"build.server:8111/teamcity\""
    };
    SwingUtils2.addCheckGroup(b, null, cmt);


    authChoice = new RadioGroupPanel<>("Authentication settings");
    authChoice.addOption("Guest user{G}", AuthType.GUEST);
    authChoice.addOption("Basic authentication{B}", AuthType.BASIC);
    // Guest starts selected. The constructor does not call updateAuthFields, so the credential
    // fields first match this choice when refresh runs or the selection changes.
    authChoice.selectValue(AuthType.GUEST);
    b.addStretched(authChoice).setWeight(DpiScale.scaleToCellWidth(1.5));

    GridBuilder b3 = new GridBuilder(4);

    userNameField = SwingUtils2.createSizedTextField(12);
    b3.addComponent(SwingUtils.createLabelFor("User name: {n}", userNameField));
    b3.addComponent(userNameField);

    passwordField = new JPasswordField(10);
    b3.addComponent(SwingUtils.createLabelFor("Password: {w}", passwordField)).setGap(DpiScale.scaleToCellWidth(1.0));
    b3.addStretched(passwordField).setFill(Fill.HORIZONTAL);

    // The credentials row is indented by the text offset of a plain JRadioButton.
    b.addComponent(b3.createPanel()).setFill(Fill.HORIZONTAL).setWeight(DpiScale.scaleToCellWidth(1.0))
     .setGap(SwingUtils.getRadioButtonTextOffset(new JRadioButton()));

    // Registered after both credential fields exist, because updateAuthFields uses them.
    authChoice.addActionListener(e -> updateAuthFields());



    b.addVerticalSpacer();
    panel = b.createPanel();
  }


  private void updateAuthFields() {
    userNameField.setEnabled(authChoice.getSelectedValue() == AuthType.BASIC);
    // The password field copies the user name field's state, so the two are always enabled or
    // disabled together.
    passwordField.setEnabled(userNameField.isEnabled());
  }
}
