/*
 * Builds a wizard step where the user enters a Jenkins server address and chooses anonymous access
 * or basic authentication with a user name and API token. The constructor builds the address row,
 * the radio group and an indented credentials row, and wires the radio group to toggle those
 * fields. validate runs only on forward moves: it adds a missing scheme, parses the address,
 * gathers credentials in basic mode and passes an ApiSource to the shared RemoteSession. Either
 * way, the following step must be RepositoryListStep.
 */
package com.alvero.youmonitor.remote;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.support.net.ServerAddress;
import com.alvero.ae.wizard.RadioGroupPanel;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextField;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;
import com.alvero.youmonitor.i.remote.BasicAuth;
import com.alvero.youmonitor.i.remote.ApiSource;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
* A wizard page for entering Jenkins address and credentials.
 */
public class JenkinsRemotePage implements WizardStep<RemoteSession> {
  /**
   * Chosen through the radio group; BASIC is the only mode in which validate builds credentials.
   */
  private enum JenkinsAuthMode {BASIC, ANONYMOUS}

  @NotNull private final JPanel panel;
  @NotNull private final RadioGroupPanel<JenkinsAuthMode> authSelector;
  @NotNull private final TextField addressField;
  @NotNull private final JTextField userField;
  @NotNull private final JPasswordField tokenField;

  public JenkinsRemotePage(@NotNull PreferenceStore preferenceStore) {
    GridBuilder panelBuilder = new GridBuilder(1);
    {
      GridBuilder addBuilder = new GridBuilder(2);
      addressField = new TextField(new LocalizedString(preferenceStore, "jenkins-add-remote"), null);
      addBuilder.add(SwingUtils.createLabelFor("Jenkins address: {d}", addressField));
      addBuilder.addLast(addressField);
      panelBuilder.add(addBuilder.getPanel()).fill(Fill.HORIZONTAL).topInset(DpiScale.scale(1.0));
      SwingUtils2.addCheckGroup(panelBuilder, null,
                                "The address of Jenkins build server in a browser.",
                                "For example: \"https://jenkins-server\" or \"build.server:8080/jenkins\"");
    }

    authSelector = new RadioGroupPanel<JenkinsAuthMode>("Authentication settings");
    authSelector.addOption("Anonymous user{A}", JenkinsAuthMode.ANONYMOUS);
    authSelector.addOption("Basic authentication{B}", JenkinsAuthMode.BASIC);
    // Starts in anonymous mode, so credentials are only sent after the user explicitly selects
    // basic authentication.
    authSelector.selectValue(JenkinsAuthMode.ANONYMOUS);
    panelBuilder.addLast(authSelector).topInset(DpiScale.scale(1.5));

    GridBuilder userBuilder = new GridBuilder(4);
    {
      userField = SwingUtils2.createSizedTextField(12);
      userBuilder.add(SwingUtils.createLabelFor("User name: {n}", userField));
      userBuilder.add(userField);

      tokenField = new JPasswordField(10);
      userBuilder.add(SwingUtils.createLabelFor("API token: {t}", tokenField)).leftInset(DpiScale.scale(1.0));
      userBuilder.addLast(tokenField).fill(Fill.HORIZONTAL);
    }
    // indent the credential fields to line up with the radio button text
    panelBuilder.add(userBuilder.getPanel()).fill(Fill.HORIZONTAL)
                .topInset(DpiScale.scale(1.0))
                .leftInset(SwingUtils.getRadioButtonTextOffset(new JRadioButton()));

    // Keeps the user and token fields enabled only while basic authentication is selected.
    authSelector.addActionListener(e -> updateFieldStates());
    panelBuilder.addFiller();
    panel = panelBuilder.getPanel();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull RemoteSession session) {
    // Nothing else syncs the fields when the page is built, so this refresh runs whenever the
    // wizard checks for skipping. The page is always shown.
    updateFieldStates();
    return false;
  }

  @Nullable
  @Override
  public String validate(@NotNull RemoteSession session, @NotNull WizardPanel.Direction direction) {
    // Backward navigation is never blocked and never starts a connection attempt.
    if (direction == WizardPanel.Direction.BACKWARD) {
      return null;
    }
    String text = addressField.getText().trim();
    if (!Strings.startsWith(text, "http://") && !Strings.startsWith(text, "https://")) {
      text = "http://" + text;
    }
    ServerAddress rawAddress = ServerAddress.parse(text);
    if (rawAddress == null) {
      return "Invalid address";
    }
    // Parsing can succeed without a host, so an empty host is reported separately from an
    // unparseable address.
    if (rawAddress.getHost().isEmpty()) {
      return "Enter host name or IP address";
    }

    // Left null for anonymous mode and passed to ApiSource in that state.
    BasicAuth credentials = null;
    if (authSelector.getSelectedValue() == JenkinsAuthMode.BASIC) {
      String login = SwingUtils.getTrimmedText(userField);
      // The token is read as bytes alongside the user name, and an empty user name is reported
      // before an empty token.
      byte[] token = SwingUtils.getPasswordBytes(tokenField);
      if (login.isEmpty()) {
        return "Enter user name";
      }
      if (token.length == 0) {
        return "Enter API token";
      }
      credentials = new BasicAuth(login, token);
    }

    // The connect result is returned as-is as the outcome of validation for this step.
    return session.connect(new ApiSource(rawAddress, credentials));
  }

  @Override
  public boolean isNextStep(@NotNull RemoteSession session, @NotNull WizardStep<RemoteSession> next) {
    // Accepts only RepositoryListStep as the next step.
    return next instanceof RepositoryListStep;
  }

  private void updateFieldStates() {
    userField.setEnabled(authSelector.getSelectedValue() == JenkinsAuthMode.BASIC);
    // The token field copies the user field's state, so both switch together.
    tokenField.setEnabled(userField.isEnabled());
  }
}
