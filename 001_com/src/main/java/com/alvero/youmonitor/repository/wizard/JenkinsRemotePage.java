/*
 * Wizard page that gathers a Jenkins server address and, if needed, a user name with an API token,
 * then asks the shared RepositoryConfig to check an ApiUrlRepositoryAlt built from them. The
 * constructor builds the layout: address field, hint text, anonymous/basic radio group and a
 * credential row. The radio listener and onPageShown both call updateEnabledState, so the
 * credential fields are usable only under basic authentication. Forward validation normalizes the
 * address before delegating, and only the repository list page may follow.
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
import com.alvero.youmonitor.i.repository.ApiUrlRepositoryAlt;
import com.alvero.youmonitor.i.repository.BasicAuth;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JenkinsRemotePage implements WizardStep<RepositoryConfig> {
  @NotNull private final JPanel panel;
  @NotNull private final FilterField addressField;
  @NotNull private final RadioGroupPanel<AuthType> authSelector;
  @NotNull private final JTextField userNameField;
  @NotNull private final JPasswordField apiTokenField;

  public JenkinsRemotePage(@NotNull PreferenceStore store) {
    final GridBuilder builder = new GridBuilder(1);

    {
      final GridBuilder g = new GridBuilder(2);
      // The address field's session is keyed "jenkins-add-remote" in the preference store, so its
      // entries stay apart from the Bamboo page's.
      final ProfilerSession input = new ProfilerSession(store, "jenkins-add-remote");
      addressField = new FilterField(input, null);
      g.add(ComponentUtils.createLabelFor("Jenkins address: {d}", addressField));
      g.addWide(addressField);

      builder.add(g.build()).fill(Fill.HORIZONTAL).topInset(Dimens.scaled(1.0));
    }

    SwingUtils.addToggleButtons(builder, null, new String[]{
      "The address of Jenkins build server in a browser.",
      "For example: \"https://jenkins-server\" or \"build.server:8080/jenkins\""});

    {
      authSelector = new RadioGroupPanel<>("Authentication settings");
      authSelector.addOption("Anonymous user{A}", AuthType.ANONYMOUS);
      authSelector.addOption("Basic authentication{B}", AuthType.BASIC);
      // Because this selection happens before the action listener is added, it does not update the
      // credential fields; that happens in onPageShown.
      authSelector.select(AuthType.ANONYMOUS);

      builder.addWide(authSelector).topInset(Dimens.scaled(1.5));
    }

    {
      final GridBuilder g = new GridBuilder(4);
      userNameField = SwingUtils.createTextField(12);

      g.add(ComponentUtils.createLabelFor("User name: {n}", userNameField));
      g.add(userNameField);

      apiTokenField = new JPasswordField(10);
      g.add(ComponentUtils.createLabelFor("API token: {t}", apiTokenField)).leftInset(Dimens.scaled(1.0));
      g.addWide(apiTokenField).fill(Fill.HORIZONTAL);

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
    // Runs on every display of the page so that the user name and token fields match the selected
    // radio option.
    updateEnabledState();
    return false;
  }

  @Nullable
  @Override
  public String validate(@NotNull RepositoryConfig config, @NotNull Wizard.Direction direction) {
    // Moving back returns null at once, and no address or credential check is applied.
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
    // Only basic authentication reads the fields. An empty user name is reported before an empty
    // token, and the token is taken as bytes from the password field.
    if (authSelector.getSelectedValue() == AuthType.BASIC) {
      final String userName = ComponentUtils.getTrimmedText(userNameField);
      final byte[] token = ComponentUtils.getPasswordBytes(apiTokenField);

      if (userName.isEmpty()) {
        return "Enter user name";
      }
      if (token.length == 0) {
        return "Enter API token";
      }
      basicAuth = new BasicAuth(userName, token);
    }
    else {
      basicAuth = null;
    }

    // The config gives the final answer for the repository built from the parsed page and the
    // credentials; the credentials are null when access is anonymous.
    return config.validateRepository(new ApiUrlRepositoryAlt(page, basicAuth));
  }

  @Override
  public boolean canFollow(@NotNull RepositoryConfig state, @NotNull WizardStep<RepositoryConfig> next) {
    return next instanceof RepositoryListPanel;
  }

  private void updateEnabledState() {
    userNameField.setEnabled(authSelector.getSelectedValue() == AuthType.BASIC);
    // The token field mirrors the user name field, so the order of these two lines matters.
    apiTokenField.setEnabled(userNameField.isEnabled());
  }

  private enum AuthType {
    BASIC, ANONYMOUS
  }
}
