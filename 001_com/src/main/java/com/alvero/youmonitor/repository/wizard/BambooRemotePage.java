/*
 * Wizard page that collects a Bamboo server address and optional basic credentials, then passes an
 * ApiUrlRepository built from them to the shared RepositoryConfig for checking. The constructor
 * lays out the address field, a hint, an anonymous/basic radio group and a credential row.
 * updateEnabledState keeps the credential fields enabled only while basic authentication is
 * selected. When moving forward, validate normalizes and checks the input, and canFollow allows
 * only the repository list page to come next.
 */
package com.alvero.youmonitor.repository.wizard;

import com.alvero.registry.PreferenceStore;
import com.alvero.prefs.ProfilerSession;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterField;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.ak.startup.RadioGroupPanel;
import com.alvero.support.StringUtils;
import com.alvero.util2.net.SitePage;
import com.alvero.youmonitor.i.repository.ApiUrlRepository;
import com.alvero.youmonitor.i.repository.BasicAuth;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BambooRemotePage implements WizardStep<RepositoryConfig> {
  @NotNull private final JPanel panel;
  @NotNull private final FilterField addressField;
  @NotNull private final RadioGroupPanel<AuthType> authSelector;
  @NotNull private final JTextField userNameField;
  @NotNull private final JPasswordField passwordField;

  public BambooRemotePage(@NotNull PreferenceStore store) {
    final GridBuilder builder = new GridBuilder(1);

    {
      final GridBuilder g = new GridBuilder(2);
      // The address field is backed by a session over the preference store under the key
      // "bamboo-add-remote", which is separate from the Jenkins page's key.
      final ProfilerSession input = new ProfilerSession(store, "bamboo-add-remote");
      addressField = new FilterField(input, null);
      g.add(ComponentUtils.createLabelFor("Bamboo address: {d}", addressField));
      g.addWide(addressField);

      builder.add(g.build()).fill(Fill.HORIZONTAL).topInset(Dimens.scaled(1.0));
    }

    SwingUtils.addToggleButtons(builder, null, new String[]{
      "The address of Bamboo build server in a browser.",
      "For example: \"https://bamboo-server\" or \"build.server:8085/bamboo\""});

    {
      authSelector = new RadioGroupPanel<>("Authentication settings");
      authSelector.addOption("Anonymous user{A}", AuthType.ANONYMOUS);
      authSelector.addOption("Basic authentication{B}", AuthType.BASIC);
      // Anonymous is preselected here, before the listener below is attached, so this selection
      // does not run updateEnabledState; onPageShown applies it instead.
      authSelector.select(AuthType.ANONYMOUS);

      builder.addWide(authSelector).topInset(Dimens.scaled(1.5));
    }

    {
      final GridBuilder g = new GridBuilder(4);
      userNameField = SwingUtils.createTextField(12);

      g.add(ComponentUtils.createLabelFor("User name: {n}", userNameField));
      g.add(userNameField);

      passwordField = new JPasswordField(10);
      g.add(ComponentUtils.createLabelFor("Password: {w}", passwordField)).leftInset(Dimens.scaled(1.0));
      g.addWide(passwordField).fill(Fill.HORIZONTAL);

      // The credential row is indented by a radio button's text offset so that it lines up under
      // the option labels.
      builder.add(g.build()).fill(Fill.HORIZONTAL).topInset(Dimens.scaled(1.0))
        .leftInset(ComponentUtils.getRadioButtonTextOffset(new JRadioButton()));
    }

    authSelector.addActionListener(l -> updateEnabledState());

    builder.addVerticalSpacer();
    panel = builder.build();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean onPageShown(@NotNull RepositoryConfig input) {
    // Re-syncs the credential fields with the current radio selection each time the page appears,
    // including the first time.
    updateEnabledState();
    return false;
  }

  @Nullable
  @Override
  public String validate(@NotNull RepositoryConfig config, @NotNull Wizard.Direction direction) {
    // Going back skips every check, so the user can leave the page with an incomplete or invalid
    // address.
    if (direction == Wizard.Direction.BACKWARD) {
      return null;
    }

    String value = addressField.getEditorText().trim();
    if (!StringUtils.startsWith(value, "http://") && !StringUtils.startsWith(value, "https://")) {
      value = "http://" + value;
    }
    final SitePage page = SitePage.parse(value);
    if (page == null) {
      return "Invalid address";
    }

    if (page.getHost().isEmpty()) {
      return "Enter host name or IP address";
    }

    final BasicAuth basicAuth;
    // Credentials are read only for basic authentication. The user name is checked before the
    // password, so when both are empty the message is "Enter user name".
    if (authSelector.getSelectedValue() == AuthType.BASIC) {
      final String userName = ComponentUtils.getTrimmedText(userNameField);
      final byte[] password = ComponentUtils.getPasswordBytes(passwordField);

      if (userName.isEmpty()) {
        return "Enter user name";
      }
      if (password.length == 0) {
        return "Enter password";
      }
      basicAuth = new BasicAuth(userName, password);
    }
    else {
      basicAuth = null;
    }

    // The final verdict comes from the config, which receives the parsed page and either the
    // credentials or null for anonymous access.
    return config.validateRepository(new ApiUrlRepository(page, basicAuth));
  }

  @Override
  public boolean canFollow(@NotNull RepositoryConfig state, @NotNull WizardStep<RepositoryConfig> next) {
    return next instanceof RepositoryListPanel;
  }

  private void updateEnabledState() {
    userNameField.setEnabled(authSelector.getSelectedValue() == AuthType.BASIC);
    // This copies the user name field's enabled state, so it must run after the line above.
    passwordField.setEnabled(userNameField.isEnabled());
  }

  private enum AuthType {
    BASIC, ANONYMOUS
  }
}
