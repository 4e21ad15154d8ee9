/*
 * Swing editor for proxy settings: loadSettings copies a ProxySettings2 into the mode panels and
 * the auth panel, then selects the mode; buildSettings reads the chosen mode's panel and returns a
 * new settings object derived from the one passed in. Every mode change goes through updateState,
 * which refreshes the status label and both card switchers. The sub-panels are separate objects
 * whose fields are not cleared on switching, so edits in one mode stay while another is shown.
 */
package com.alvero.proxy;

import com.alvero.annotations.NotNull;
import com.alvero.connection.PasswordAuth;
import com.alvero.broker.wizard.TextFieldValidators;
import com.alvero.broker.wizard.ValidationException;
import com.alvero.support.Strings;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TypedComboBox;
import com.alvero.ui.UiUtils;

import java.awt.GridBagLayout;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Edits a ProxySettings2. The combo picks the mode, one card switcher shows that mode's panel, and
 * another shows or hides the credentials.
 */
public class ProxyModePanel {
  @NotNull
  private final TypedComboBox<ProxyType> modeCombo;
  /**
   * Shown only in DETECT_PROXY mode, where it reports what the system detector found.
   */
  @NotNull
  private final JLabel statusLabel = new JLabel();

  @NotNull
  private final ManualProxyPanel manualPanel;
  @NotNull
  private final PacProxyPanel pacPanel;
  @NotNull
  private final ProxyAuthPanel authPanel;

  /**
   * modeCards is keyed by ProxyType, authCards by a Boolean that says whether the credentials card
   * is shown.
   */
  @NotNull
  private final PageSwitcher modeCards = new PageSwitcher();
  @NotNull
  private final PageSwitcher authCards = new PageSwitcher();

  @NotNull
  private final JPanel rootPanel;

  public ProxyModePanel() {
    // The order of this list is the order shown in the combo.
    modeCombo = UiUtils.createListModel(ProxyType.NO_PROXY, ProxyType.DETECT_PROXY, ProxyType.PAC_PROXY, ProxyType.MANUAL_PROXY);

    manualPanel = new ManualProxyPanel();
    modeCards.addCardComponent(ProxyType.MANUAL_PROXY, manualPanel);

    pacPanel = new PacProxyPanel();
    modeCards.addCardComponent(ProxyType.PAC_PROXY, pacPanel);

    modeCards.addCardComponent(ProxyType.NO_PROXY, new NoProxyPanel());
    modeCards.addCardComponent(ProxyType.DETECT_PROXY, new DetectProxyPanel());


    authPanel = new ProxyAuthPanel();
    // An empty panel takes the credentials' place when no proxy is used.
    authCards.addCardComponent(false, new JPanel());
    authCards.addCardComponent(true, authPanel);


    // The head row has two cells: the combo with a minimum width, and the label taking the spare
    // horizontal space.
    GridBuilder headBuilder = new GridBuilder(2);
    headBuilder.addComponent(modeCombo).minWidth(DpiScale.scaleToCellWidth(1.0));
    headBuilder.addComponent(statusLabel).weightX(1);

    GridBuilder mainBuilder = new GridBuilder(1);
    mainBuilder.addRow(headBuilder.createPanel());
    mainBuilder.addStretchedRow(modeCards).topInset(DpiScale.CELL_WIDTH.value);
    mainBuilder.addStretchedRow(authCards).topInset(DpiScale.DOUBLE_CELL_WIDTH.value);
    mainBuilder.addVerticalSpacer().topInset(DpiScale.CELL_WIDTH.value);
    rootPanel = mainBuilder.createPanel();

    // Runs updateState on each selection change; loadSettings also calls it directly.
    UiUtils.onItemChanged(modeCombo, this::updateState);
  }

  private void updateState() {
    ProxyType mode = modeCombo.getSelected();

    if (mode == ProxyType.DETECT_PROXY) {
      // The detector is asked each time this runs in DETECT_PROXY mode, so the label shows its
      // current result.
      String detected = SystemProxyDetector.getInstance().getDetectedProxyName();
      boolean hasDetection = detected != null;
      statusLabel.setVisible(true);

      statusLabel.setText(hasDetection ? "Found \"" + detected + "\" proxy settings" : "No proxy found");
    } else {
      statusLabel.setVisible(false);
    }

    modeCards.showInstantly(mode);

    // Credentials apply to every mode except NO_PROXY; onAuthToggled then syncs the fields'
    // enabled state with the checkbox.
    authCards.showInstantly(mode != ProxyType.NO_PROXY);
    authPanel.onAuthToggled();
  }

  @NotNull
  public JComponent getRootComponent() {
    return rootPanel;
  }

  public void loadSettings(@NotNull ProxySettings2 settings) {
    // All three panels are filled whatever the saved mode is, so switching to another mode shows
    // that mode's saved values.
    manualPanel.loadValues(settings.getManual());
    pacPanel.loadValues(settings.getPac());
    authPanel.loadValues(settings);

    modeCombo.setSelectedItem(settings.getType());

    // Called directly so the view matches the loaded mode even when setSelectedItem leaves the
    // selection unchanged and no change event fires.
    updateState();
  }

  @NotNull
  public ProxySettings2 buildSettings(@NotNull ProxySettings2 settings) throws ValidationException {
    ProxyType mode = modeCombo.getSelected();

    ProxySettings2 modeSettings;
    if (mode == ProxyType.NO_PROXY) {
      modeSettings = settings.withNoProxy();
    } else if (mode == ProxyType.DETECT_PROXY) {
      modeSettings = settings.withDetect();
    } else if (mode == ProxyType.MANUAL_PROXY) {
      modeSettings = settings.withManual(manualPanel.readSettings());
    } else if (mode == ProxyType.PAC_PROXY) {
      modeSettings = settings.withPac(pacPanel.readSettings());
    } else {
      // Reached only if the combo holds a type other than the four handled above.
      throw new IllegalStateException("Unexpected type: " + mode);
    }

    // The user and password are passed along with the flag even when the checkbox is off.
    return modeSettings.withAuth(authPanel.isAuthEnabled(), authPanel.readCredentials());
  }

  private static final class NoProxyPanel extends JPanel {
    public NoProxyPanel() {
      super(new GridBagLayout());
    }
  }

  private static final class DetectProxyPanel extends JPanel {
    public DetectProxyPanel() {
      super(new GridBagLayout());

      GridBuilder builder = new GridBuilder(1);
      builder.addStretchedText("Automatically detect proxy settings. If authentication is required,");
      builder.addStretchedText("please manually specify user name and password bellow.");

      // The content sits at the top-left of the panel's single cell, stretched horizontally.
      add(builder.createPanel(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.HORIZONTAL));
    }
  }

  private static final class ManualProxyPanel extends JPanel {
    @NotNull
    private final JTextField hostField = new JTextField(10);
    @NotNull
    private final JTextField portField = new JTextField(5);
    @NotNull
    private final JRadioButton socksButton;
    @NotNull
    private final JRadioButton httpButton;


    public ManualProxyPanel() {
      super(new GridBagLayout());

      GridBuilder centerBuilder = new GridBuilder(1);

      httpButton = SwingUtils.createRadioButton("HTTP(S)");
      socksButton = SwingUtils.createRadioButton("SOCKS v5");

      // The group makes the HTTP and SOCKS buttons mutually exclusive.
      ButtonGroup typeGroup = new ButtonGroup();
      typeGroup.add(httpButton);
      typeGroup.add(socksButton);

      GridBuilder radioBuilder = new GridBuilder(Integer.MAX_VALUE);
      radioBuilder.addComponent(httpButton);
      radioBuilder.addComponent(socksButton).leftInset(DpiScale.CELL_WIDTH.value);
      radioBuilder.addFiller();

      centerBuilder.addStretchedRow(radioBuilder.createPanel());

      GridBuilder credentialsBuilder = new GridBuilder(Integer.MAX_VALUE);
      credentialsBuilder.addText("Proxy host: ");
      credentialsBuilder.addStretched(hostField);
      credentialsBuilder.addText("Port: ").leftInset(DpiScale.CELL_WIDTH.value);
      credentialsBuilder.addComponent(portField);

      centerBuilder.addStretchedRow(credentialsBuilder.createPanel()).topInset(DpiScale.CELL_WIDTH.value);

      add(centerBuilder.createPanel(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.HORIZONTAL));
    }

    void loadValues(@NotNull ManualProxySettings settings) {
      // After loading, exactly one button is selected: SOCKS when the settings say so, otherwise
      // HTTP.
      socksButton.setSelected(settings.isSocks());
      httpButton.setSelected(!settings.isSocks());

      hostField.setText(settings.getHost());
      int port = settings.getPort();
      // A port of 0 is shown as an empty field; for example, 0 gives "" and 8080 gives "8080".
      portField.setText(port == 0 ? "" : Integer.toString(port));
    }

    @NotNull
    public ManualProxySettings readSettings() throws ValidationException {
      // Either validator can throw ValidationException, which passes through buildSettings to the
      // dialog.
      @NotNull String parsedHost = TextFieldValidators.requireHost(hostField);
      int parsedPort = TextFieldValidators.requirePort(portField);
      return new ManualProxySettings(parsedHost, parsedPort, socksButton.isSelected());
    }
  }

  private static final class PacProxyPanel extends JPanel {
    @NotNull
    private final JTextField urlField = new JTextField(20);

    public PacProxyPanel() {
      super(new GridBagLayout());

      GridBuilder builder = new GridBuilder(1);

      GridBuilder credentialsBuilder = new GridBuilder(Integer.MAX_VALUE);
      credentialsBuilder.addText("URL: ");
      credentialsBuilder.addStretched(urlField);

      builder.addStretchedRow(credentialsBuilder.createPanel());

      add(builder.createPanel(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.HORIZONTAL));
    }

    void loadValues(@NotNull PacProxySettings settings) {
      urlField.setText(settings.getPacScriptUrl());
    }

    @NotNull
    public PacProxySettings readSettings() throws ValidationException {
      // The message is passed to requireText for the case where the field holds no URL.
      @NotNull String parsedUrl = TextFieldValidators.requireText(urlField, "Proxy auto configuration URL must be specified");
      return new PacProxySettings(parsedUrl);
    }
  }

  private static final class ProxyAuthPanel extends JPanel {
    @NotNull
    private final JCheckBox authCheckBox;

    @NotNull
    private final JTextField userField = new JTextField(10);
    @NotNull
    private final JPasswordField passwordField = new JPasswordField(10);

    public ProxyAuthPanel() {
      super(new GridBagLayout());

      GridBuilder centerBuilder = new GridBuilder(1);
      authCheckBox = SwingUtils.createCheckBox("Proxy requires authentication");
      centerBuilder.addComponent(authCheckBox);
      // Toggling the checkbox enables or disables the user and password fields right away.
      UiUtils.onToggle(authCheckBox, this::onAuthToggled);

      GridBuilder credentialsBuilder = new GridBuilder(Integer.MAX_VALUE);
      credentialsBuilder.addText("User: ");
      credentialsBuilder.addStretched(userField);
      credentialsBuilder.addText("Password: ").leftInset(DpiScale.CELL_WIDTH.value);
      credentialsBuilder.addStretched(passwordField);

      centerBuilder.addStretchedRow(credentialsBuilder.createPanel()).topInset(DpiScale.CELL_WIDTH.value);

      add(centerBuilder.createPanel(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.HORIZONTAL));
    }

    private void onAuthToggled() {
      // The fields keep their text when disabled; only whether they can be edited follows the
      // checkbox.
      userField.setEnabled(isAuthEnabled());
      passwordField.setEnabled(isAuthEnabled());
    }

    public boolean isAuthEnabled() {
      return authCheckBox.isSelected();
    }

    void loadValues(@NotNull ProxySettings2 settings) {
      authCheckBox.setSelected(settings.isUseAuth());

      PasswordAuth passwordParams = settings.getPasswordParams();

      userField.setText(passwordParams.getUser());
      // The password bytes are turned into text for the field and then zeroed in place.
      byte[] password = passwordParams.getPassword();
      passwordField.setText(Strings.bytesToString(password));
      Arrays.fill(password, (byte) 0);
      // Syncs the fields' enabled state with the loaded checkbox state.
      onAuthToggled();
    }

    @NotNull
    public PasswordAuth readCredentials() {
      // The user name is trimmed; the password is read as a byte array for PasswordAuth.
      String user = SwingUtils.getTrimmedText(userField);
      byte[] password = SwingUtils.getPasswordBytes(passwordField);
      return new PasswordAuth(user, password);
    }
  }
}
