/*
 * Builds the Swing form for editing proxy settings. It has a mode combo box, a card area that
 * shows the panel for the chosen mode, and an authentication area shown for every mode except no
 * proxy. setSettings loads all sub-panels from a settings value and then selects the mode. applyTo
 * reads the chosen mode's panel plus the credentials into a new value derived from the one passed
 * in. Each combo change runs updateVisibility, which swaps cards, reports detection results and
 * resyncs the credential fields.
 */
package com.alvero.proxy;

import com.alvero.remote2.PasswordAuthParams;
import com.alvero.connection.wizard.FormValidation;
import com.alvero.connection.wizard.ValidationException;
import com.alvero.ui.CardPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.support.StringUtils;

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

import org.jetbrains.annotations.NotNull;

public class ProxySettingsForm {
    /**
     * Mode choices in display order. Each one has a card in cardPanel registered under the same
     * ProxyType, so cardPanel.show(type) can select it directly.
     */
    @NotNull
    private final ItemComboBox<ProxyType> modeCombo =
            SwingUtils.createListModel(
                    new ProxyType[] {ProxyType.NO_PROXY, ProxyType.DETECT_PROXY, ProxyType.PAC_PROXY, ProxyType.MANUAL_PROXY}
            );
    @NotNull
    private final JLabel detectLabel = new JLabel();
    @NotNull
    private final ManualProxyPanel manualPanel;
    @NotNull
    private final PacProxyPanel pacPanel;
    @NotNull
    private final AuthPanel authPanel;
    @NotNull
    private final CardPanel cardPanel = new CardPanel();
    @NotNull
    private final CardPanel authCardPanel = new CardPanel();
    @NotNull
    private final JPanel rootPanel;

    public ProxySettingsForm() {
        manualPanel = new ManualProxyPanel();
        cardPanel.addCard3(ProxyType.MANUAL_PROXY, manualPanel);

        pacPanel = new PacProxyPanel();
        cardPanel.addCard3(ProxyType.PAC_PROXY, pacPanel);

        cardPanel.addCard3(ProxyType.NO_PROXY, new NoProxyPanel());
        cardPanel.addCard3(ProxyType.DETECT_PROXY, new DetectProxyPanel());

        authPanel = new AuthPanel();
        // The authentication cards are keyed by boolean: an empty panel under false and the
        // credentials panel under true. This lets updateVisibility hide authentication by showing
        // the false card.
        authCardPanel.addCard3(false, new JPanel());
        authCardPanel.addCard3(true, authPanel);

        GridBuilder b = new GridBuilder(2);
        // In the top row the combo keeps its natural width with a small gap, and the detection
        // label takes all remaining width.
        b.add(modeCombo).rightInset(Dimens.scaled(1.0));
        b.add(detectLabel).weightX(1);

        GridBuilder b2 = new GridBuilder(1);
        b2.addRow(b.build());
        b2.addWideRow(cardPanel).topInset(Dimens.SCALED_BASE.value);
        b2.addWideRow(authCardPanel).topInset(Dimens.SCALED_DOUBLE_BASE.value);
        b2.addVerticalSpacer().topInset(Dimens.SCALED_BASE.value);
        rootPanel = b2.build();

        // Registered after every panel is built, so the handler never runs against a half-built
        // form.
        SwingUtils.onComboSelectionChanged(modeCombo, this::updateVisibility);
    }

    private void updateVisibility() {
        ProxyType type = modeCombo.chosenItem();
        if (type == ProxyType.DETECT_PROXY) {
            // The detector is queried each time the detect mode is shown. A null name means
            // nothing was found: with none detected the label reads "No proxy found", otherwise it
            // quotes the detected name.
            String description = SystemProxyDetector.getInstance().getDetectedProxyName();
            boolean detected = description != null;
            detectLabel.setVisible(true);
            detectLabel.setText(detected ? "Found \"" + description + "\" proxy settings" : "No proxy found");
        } else {
            detectLabel.setVisible(false);
        }

        cardPanel.show(type);

        // Every mode except no proxy shows the credentials card. The enabled state is then
        // resynced with the checkbox.
        authCardPanel.show(type != ProxyType.NO_PROXY);
        authPanel.updateEnabled();
    }

    private static final class NoProxyPanel extends JPanel {
        public NoProxyPanel() {
            super(new GridBagLayout());
        }
    }

    private static final class DetectProxyPanel extends JPanel {
        public DetectProxyPanel() {
            super(new GridBagLayout());
            GridBuilder b = new GridBuilder(1);
            b.addWideText("Automatically detect proxy settings. If authentication is required,");
            b.addWideText("please manually specify user name and password bellow.");

            add(b.build(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.HORIZONTAL));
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
            GridBuilder a = new GridBuilder(1);

            httpButton = ComponentUtils.createRadioButton("HTTP(S)");
            socksButton = ComponentUtils.createRadioButton("SOCKS v5");

            // The button group makes HTTP(S) and SOCKS mutually exclusive. loadSettings selects
            // exactly one of them.
            ButtonGroup group = new ButtonGroup();
            group.add(httpButton);
            group.add(socksButton);

            GridBuilder b = new GridBuilder(Integer.MAX_VALUE);
            b.add(httpButton);
            b.add(socksButton).leftInset(Dimens.SCALED_BASE.value);
            b.addFiller();
            a.addWideRow(b.build());

            b = new GridBuilder(Integer.MAX_VALUE);
            b.addText("Proxy host: ");
            b.addWide(hostField);
            b.addText("Port: ").leftInset(Dimens.SCALED_BASE.value);
            b.add(portField);
            a.addWideRow(b.build()).topInset(Dimens.SCALED_BASE.value);

            add(a.build(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.HORIZONTAL));
        }

        void loadSettings(@NotNull ManualProxy settings) {
            socksButton.setSelected(settings.isSocks());
            httpButton.setSelected(!settings.isSocks());
            hostField.setText(settings.getHost());
            int port = settings.getPort();
            // A stored port of 0 is shown as an empty field, so an unset port is not displayed as
            // 0. For example, 8080 shows as "8080" and 0 shows as "".
            portField.setText(port == 0 ? "" : Integer.toString(port));
        }

        @NotNull
        public ManualProxy getManualSettings() throws ValidationException {
            // Each require call can throw ValidationException, which applyTo passes up to the
            // dialog. The protocol comes straight from the SOCKS button, so an unselected group
            // means HTTP.
            String host = FormValidation.requireHost(hostField);
            int port = FormValidation.requirePort(portField);
            return new ManualProxy(host, port, socksButton.isSelected());
        }
    }

    private static final class PacProxyPanel extends JPanel {
        @NotNull
        private final JTextField urlField = new JTextField(20);

        public PacProxyPanel() {
            super(new GridBagLayout());
            GridBuilder a = new GridBuilder(1);

            GridBuilder b = new GridBuilder(Integer.MAX_VALUE);
            b.addText("URL: ");
            b.addWide(urlField);
            a.addWideRow(b.build());

            add(a.build(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.HORIZONTAL));
        }

        void loadSettings(@NotNull PacProxy settings) {
            urlField.setText(settings.getUrl());
        }

        @NotNull
        public PacProxy getPacSettings() throws ValidationException {
            // The text given here is the message reported when requireText rejects the URL field.
            String url = FormValidation.requireText(urlField, "Proxy auto configuration URL must be specified");
            return new PacProxy(url);
        }
    }

    private static final class AuthPanel extends JPanel {
        @NotNull
        private final JCheckBox authCheckBox;
        @NotNull
        private final JTextField userField = new JTextField(10);
        @NotNull
        private final JPasswordField passwordField = new JPasswordField(10);

        public AuthPanel() {
            super(new GridBagLayout());
            GridBuilder a = new GridBuilder(1);

            authCheckBox = ComponentUtils.createCheckBox("Proxy requires authentication");
            a.add(authCheckBox);
            // Toggling the checkbox immediately enables or disables the user and password fields.
            SwingUtils.onToggle(authCheckBox, this::updateEnabled);

            GridBuilder b = new GridBuilder(Integer.MAX_VALUE);
            b.addText("User: ");
            b.addWide(userField);
            b.addText("Password: ").leftInset(Dimens.SCALED_BASE.value);
            b.addWide(passwordField);
            a.addWideRow(b.build()).topInset(Dimens.SCALED_BASE.value);

            add(a.build(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.HORIZONTAL));
        }

        private void updateEnabled() {
            // The fields stay visible but are disabled when authentication is off, so their
            // contents survive until it is switched back on.
            userField.setEnabled(isAuthEnabled());
            passwordField.setEnabled(isAuthEnabled());
        }

        public boolean isAuthEnabled() {
            return authCheckBox.isSelected();
        }

        void loadSettings(@NotNull ProxySettings settings) {
            authCheckBox.setSelected(settings.isUseAuth());
            PasswordAuthParams passwordParams = settings.getPasswordParams();
            userField.setText(passwordParams.getUser());
            byte[] bs = passwordParams.getPassword();
            passwordField.setText(StringUtils.bytesToString(bs));
            // The byte array returned by getPassword is zeroed once its text has been copied into
            // the field.
            Arrays.fill(bs, (byte) 0);
            // Called explicitly so that the fields match the loaded checkbox state right after
            // loading.
            updateEnabled();
        }

        @NotNull
        public PasswordAuthParams getCredentials() {
            // The credentials are read whatever the checkbox state, so applyTo stores the field
            // contents together with the flag even when authentication is off.
            String user = ComponentUtils.getTrimmedText(userField);
            byte[] password = ComponentUtils.getPasswordBytes(passwordField);
            return new PasswordAuthParams(user, password);
        }
    }

    @NotNull
    public JComponent getPanel() {
        return rootPanel;
    }

    public void setSettings(@NotNull ProxySettings settings) {
        // All sub-panels are loaded, not only the one for the current mode. Switching modes in the
        // form therefore shows each mode's stored values.
        manualPanel.loadSettings(settings.getManual());
        pacPanel.loadSettings(settings.getPac());
        authPanel.loadSettings(settings);
        // The mode is selected after the panels are filled. updateVisibility is then called
        // explicitly, so cards and labels are correct even if the selection did not change and no
        // listener fired.
        modeCombo.setSelectedItem(settings.getType());
        updateVisibility();
    }

    @NotNull
    public ProxySettings applyTo(@NotNull ProxySettings settings) throws ValidationException {
        // Only the chosen mode's panel is validated. For example, a bad port in the manual panel
        // is ignored when PAC is chosen, and the stored manual settings are left as they are.
        ProxyType type = modeCombo.chosenItem();
        ProxySettings updatedSettings;
        if (type == ProxyType.NO_PROXY) {
            updatedSettings = settings.withNoProxy();
        } else if (type == ProxyType.DETECT_PROXY) {
            updatedSettings = settings.withDetect();
        } else if (type == ProxyType.MANUAL_PROXY) {
            updatedSettings = settings.withManual(manualPanel.getManualSettings());
        } else if (type == ProxyType.PAC_PROXY) {
            updatedSettings = settings.withPac(pacPanel.getPacSettings());
        } else {
            // Reached only when the combo returns something other than the four handled types, for
            // instance no selection.
            throw new IllegalStateException("Unexpected type: " + type);
        }

        // The authentication flag and credentials are applied for every mode, including no proxy,
        // where the authentication card is hidden.
        updatedSettings = updatedSettings.withAuth(authPanel.isAuthEnabled(), authPanel.getCredentials());

        return updatedSettings;
    }
}
