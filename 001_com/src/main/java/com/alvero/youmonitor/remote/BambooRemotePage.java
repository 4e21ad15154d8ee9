/*
 * Builds a wizard step where the user enters a Bamboo server address and chooses anonymous or
 * basic authentication, then turns that input into a connection attempt. The constructor lays out
 * an address row, a radio group and an indented row of user and password fields. A listener on the
 * radio group enables those fields only in basic mode. On a forward move, validate normalises and
 * parses the address, collects credentials when basic mode is chosen, and hands a RootApiSource to
 * the shared RemoteSession.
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
import com.alvero.youmonitor.i.remote.RootApiSource;
import com.alvero.youmonitor.i.remote.BasicAuth;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
* A wizard page for entering Bamboo address and credentials.
 */
public class BambooRemotePage implements WizardStep<RemoteSession> {
  /**
   * The selected value decides whether validate collects credentials or connects with none.
   */
  private enum BambooAuthMode {BASIC, ANONYMOUS}

  @NotNull private final JPanel panel;
  @NotNull private final RadioGroupPanel<BambooAuthMode> authSelector;
  @NotNull private final TextField addressField;
  @NotNull private final JTextField userField;
  @NotNull private final JPasswordField passwordField;

  public BambooRemotePage(@NotNull PreferenceStore preferenceStore) {
    GridBuilder panelBuilder = new GridBuilder(1);
    {
      GridBuilder addBuilder = new GridBuilder(2);
      addressField = new TextField(new LocalizedString(preferenceStore, "bamboo-add-remote"), null);
      addBuilder.add(SwingUtils.createLabelFor("Bamboo address: {d}", addressField));
      addBuilder.addLast(addressField);
      panelBuilder.add(addBuilder.getPanel()).fill(Fill.HORIZONTAL).topInset(DpiScale.scale(1.0));
      SwingUtils2.addCheckGroup(panelBuilder, null,
                                "The address of Bamboo build server in a browser.",
                                "For example: \"https://bamboo-server\" or \"build.server:8085/bamboo\"");
    }

    authSelector = new RadioGroupPanel<BambooAuthMode>("Authentication settings");
    authSelector.addOption("Anonymous user{A}", BambooAuthMode.ANONYMOUS);
    authSelector.addOption("Basic authentication{B}", BambooAuthMode.BASIC);
    // Anonymous is preselected, so a fresh page sends no credentials unless the user switches to
    // basic.
    authSelector.selectValue(BambooAuthMode.ANONYMOUS);
    panelBuilder.addLast(authSelector).topInset(DpiScale.scale(1.5));

    GridBuilder userBuilder = new GridBuilder(4);
    {
      userField = SwingUtils2.createSizedTextField(12);
      userBuilder.add(SwingUtils.createLabelFor("User name: {n}", userField));
      userBuilder.add(userField);

      passwordField = new JPasswordField(10);
      userBuilder.add(SwingUtils.createLabelFor("Password: {w}", passwordField)).leftInset(DpiScale.scale(1.0));
      userBuilder.addLast(passwordField).fill(Fill.HORIZONTAL);
    }
    // indent the credential fields to line up with the radio button text
    panelBuilder.add(userBuilder.getPanel()).fill(Fill.HORIZONTAL)
                .topInset(DpiScale.scale(1.0))
                .leftInset(SwingUtils.getRadioButtonTextOffset(new JRadioButton()));

    // Re-evaluates the enabled state of both credential fields on every selection change.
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
    // The constructor never syncs the credential fields with the selection, so this call aligns
    // them each time the wizard asks. The page itself is never skipped.
    updateFieldStates();
    return false;
  }

  @Nullable
  @Override
  public String validate(@NotNull RemoteSession session, @NotNull WizardPanel.Direction direction) {
    // Going back needs no valid input, so leaving the page backward never parses the address or
    // connects.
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
    // A parsed address can still lack a host, so this gets its own message apart from a parse
    // failure.
    if (rawAddress.getHost().isEmpty()) {
      return "Enter host name or IP address";
    }

    // Stays null in anonymous mode and is passed to RootApiSource as null.
    BasicAuth credentials = null;
    if (authSelector.getSelectedValue() == BambooAuthMode.BASIC) {
      String login = SwingUtils.getTrimmedText(userField);
      // Both fields are read before either is checked, and the user name message takes precedence
      // when both are empty.
      byte[] password = SwingUtils.getPasswordBytes(passwordField);
      if (login.isEmpty()) {
        return "Enter user name";
      }
      if (password.length == 0) {
        return "Enter password";
      }
      credentials = new BasicAuth(login, password);
    }

    // Only reached with a usable address and complete credentials. The string from connect is
    // returned unchanged as this step's validation result.
    return session.connect(new RootApiSource(rawAddress, credentials));
  }

  @Override
  public boolean isNextStep(@NotNull RemoteSession session, @NotNull WizardStep<RemoteSession> next) {
    // Whatever the session holds, the only step accepted after this page is the repository list.
    return next instanceof RepositoryListStep;
  }

  private void updateFieldStates() {
    userField.setEnabled(authSelector.getSelectedValue() == BambooAuthMode.BASIC);
    // The password field mirrors the user field, so the two are always enabled or disabled
    // together.
    passwordField.setEnabled(userField.isEnabled());
  }
}
