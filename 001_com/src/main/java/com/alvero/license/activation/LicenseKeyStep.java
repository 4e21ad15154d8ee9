/*
 * Runs the wizard step where the user pastes a license key and the key is activated. validateKey
 * saves the trimmed text into ActivationState.licenseKey, and onEnter then calls startActivation.
 * That method first tries to parse the key locally; if that yields nothing, it asks the activation
 * service from a background task. On success, applyLicense records the result in the state, stores
 * it in the LicenseHolder and posts a success toast. On failure, the exception is left in
 * state.session. isTargetAllowed reads those two fields to send the wizard either to the status
 * view or to the license info page.
 */
package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.ActivationInfo;
import com.alvero.license.ActivationService;
import com.alvero.license.LicenseException2;
import com.alvero.license.LicenseHolder;
import com.alvero.license.LicenseKey;
import com.alvero.license.LicenseUtil;
import com.alvero.license.LicenseUtils;
import com.alvero.support.DateUtils;
import com.alvero.support.EventDispatch;
import com.alvero.support.MnemonicText;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.Wizard.Direction;
import com.alvero.ui.WizardStep;
import com.alvero.ak.action.MenuAction;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class LicenseKeyStep implements WizardStep<ActivationState> {
    @NotNull private final ActivationWizard wizard;
    @NotNull private final LicenseHolder licenseStore;
    @NotNull private final ToastManager progress;
    @NotNull private final ActivationService licenseClient;
    /**
     * Shared marker put on each success toast, so that announceSuccess can dismiss the previous
     * toast before it shows a new one.
     */
    @NotNull private static final Object doneToken = new Object();
    @NotNull private final LicenseKeyPanel panel;

    public LicenseKeyStep(@NotNull final ActivationWizard wizard, @NotNull final LicenseHolder licenseStore,
        @NotNull final ToastManager progress, @NotNull final ActivationService licenseClient) {
        this.panel = new LicenseKeyPanel();
        this.wizard = wizard;
        this.licenseStore = licenseStore;
        this.progress = progress;
        this.licenseClient = licenseClient;
    }

    @Override
    @NotNull
    public JComponent getComponent() { return this.panel; }

    @Override
    public boolean isNextStep(@NotNull final ActivationState data, @NotNull final WizardStep<ActivationState> next) {
        return this.isTargetAllowed(data, next);
    }

    @Override
    public void onEnter(@NotNull final ActivationState data) { this.startActivation(data); }

    @Override
    @Nullable
    public String validate(@NotNull final ActivationState data, @NotNull final Direction direction) {
        return this.validateKey(data, direction);
    }

    /**
     * Besides answering false, this relabels Next as "Activate", makes it the default button and
     * refills the text area from the state.
     */
    @Override
    public boolean isSkipped(@NotNull final ActivationState data) { return this.loadKeyText(data); }

    public final void startActivation(@NotNull final ActivationState state) {
        // Both results are cleared so that isTargetAllowed sees only the outcome of this attempt.
        state.product = null;
        state.session = null;
        final String licenseKey = state.licenseKey;
        try {
            // A key that parses locally is applied at once. A local parse error is stored and no
            // server request is made. A null result falls through to the server.
            final ActivatedLicense p = this.findLocalLicense(licenseKey);
            if (p != null) {
                this.applyLicense(state, p);
                return;
            }
        }
        catch (LicenseException2 e) {
            state.session = e;
            return;
        }
        // The server request runs in a background task with an indeterminate progress indicator; a
        // failure is recorded in state.session instead of being thrown.
        new BackgroundTask("Connecting to the License Server...", 0, indicator -> {
            indicator.setIndeterminate(true);
            try {
                final ActivatedLicense license = fetchLicense(licenseKey);
                applyLicense(state, license);
            }
            catch (LicenseException2 e) {
                state.session = e;
            }
        });
    }

    private void applyLicense(@NotNull final ActivationState state, @NotNull final ActivatedLicense ret) {
        state.product = ret;
        state.activated = true;
        this.licenseStore.setLicense(ret);
        // The holder is updated right away, while the toast is posted to the event thread.
        EventDispatch.runLater(() -> announceSuccess(ret));
    }

    public boolean loadKeyText(@NotNull final ActivationState state) {
        final MenuAction buyButtonAction = this.wizard.getNextAction();
        buyButtonAction.applyMnemonicLabel(MnemonicText.parse("Activate{A}"));
        this.wizard.setButtons(this.wizard.getPreviousAction(), buyButtonAction, this.wizard.getCancelAction());
        this.wizard.setDefaultAction(buyButtonAction);
        this.panel.keyArea.setText(state.licenseKey);
        return false;
    }

    /**
     * Moving backward saves the text without any check, so it is still there on return. Moving
     * forward requires a non-empty key after extractKey, and otherwise throws. For example, text
     * ending in "/m/manage?t=" extracts to "" and is rejected. The full text is stored, not the
     * extracted part.
     */
    @Nullable
    public String validateKey(@NotNull final ActivationState data, @NotNull final Direction direction) {
        final String fullLicenseText = SwingUtils.getTrimmedText(this.panel.keyArea);
        if (direction == Direction.BACKWARD) {
            data.licenseKey = fullLicenseText;
            return null;
        }
        final String keyText = extractKey(fullLicenseText);
        if (keyText.isEmpty()) {
            throw new SnapshotException("Please paste your license key into the text area");
        }
        data.licenseKey = fullLicenseText;
        return null;
    }

    @Nullable
    public static ActivatedLicense findLocalLicense(@NotNull final String licenseKey) throws LicenseException2 {
        // Only text that ActivationInfo.parse accepts is treated as a local license, and
        // parseValidLicense may then throw LicenseException2.
        final ActivationInfo info = ActivationInfo.parse(licenseKey);
        if (info != null) {
            return LicenseUtil.parseValidLicense(licenseKey);
        }
        return null;
    }

    @NotNull
    private ActivatedLicense fetchLicense(@NotNull final String licenseKey) throws LicenseException2 {
        @NotNull final LicenseKey serverKey = resolveServer(licenseKey);
        final ActivatedLicense ret = this.licenseClient.activate(serverKey);
        ret.validate();
        return ret;
    }

    @NotNull
    public static LicenseKey resolveServer(@NotNull final String licenseKey) {
        @Nullable LicenseKey serverKey = LicenseKey.parse(licenseKey);
        // A bare server address is tried with the "*:" prefix
        if (LicenseUtils.isValidServerAddress(licenseKey)) {
            @Nullable LicenseKey t = LicenseKey.parse("*:" + licenseKey);
            if (t != null) serverKey = t;
        }
        else if (licenseKey.startsWith("*:") && LicenseUtils.isValidServerAddress(Strings.removePrefix(licenseKey, "*:"))) {
            @Nullable LicenseKey t = LicenseKey.parse(licenseKey);
            if (t != null) serverKey = t;
        }
        else {
            // Any other key must have a server URL that parses without error; otherwise the error
            // text stops activation.
            final String error = LicenseKey.parseServerUrl(serverKey.getServerUrlText()).getError();
            if (error != null) throw new SnapshotException("License server URL is invalid: " + error);
        }
        return serverKey;
    }

    @NotNull
    public static String extractKey(@NotNull final String fullLicenseText) {
        // A pasted management link keeps only the part after the marker
        final String marker = "/m/manage?t=";
        // Only the first occurrence of the marker counts. For example, "x/m/manage?t=ABC" becomes
        // "ABC", and text without the marker is returned unchanged.
        final int idx = fullLicenseText.indexOf(marker);
        @NotNull final String ret = idx < 0 ? fullLicenseText : fullLicenseText.substring(idx + marker.length());
        return ret;
    }

    public boolean isTargetAllowed(@NotNull final ActivationState data, @NotNull final WizardStep<ActivationState> step) {
        // A stored error means there must be no product, and only LicenseStatusView may follow.
        // Without an error a product is required, and only LicenseInfoPage may follow.
        if (data.session != null) {
            Preconditions2.requireNull(data.product);
            return step instanceof LicenseStatusView;
        }
        Preconditions2.requireNonNull(data.product);
        return step instanceof LicenseInfoPage;
    }

    private void announceSuccess(@Nullable final ActivatedLicense ret) {
        // The earlier success toast is dismissed even when there is no license to announce.
        this.progress.dismissMatching(doneToken);
        if (ret == null) return;
        @NotNull final ToastModel toast = new ToastModel(Severity.SUCCESS);
        toast.putValue(doneToken, doneToken);
        // A license with an expiry date that is not unpaid gets a message naming that date in the
        // long date format; any other license gets the plain activation message.
        final boolean hasLimit = ret.expiry != null && !ret.isUnpaid();
        if (hasLimit) toast.setHtmlMessage("<b>Congratulations!</b> Your evaluation copy has been successfully\nactivated. You can evaluate Acme Analyzer\nuntil <b>" + DateUtils.LONG_DATE_FORMAT.format(ret.expiry) + "</b>.");
        else {
            final String text = "<b>Congratulations!</b> Your copy of Acme Analyzer\nhas been successfully activated.";
            toast.setHtmlMessage(text);
        }
        this.progress.show(toast);
    }

    private static final class LicenseKeyPanel extends JPanel {
        @NotNull public final JTextArea keyArea;

        /**
         * A caption, an instruction line and a stretched scroll pane around the wrapped text area,
         * with gaps scaled for screen DPI.
         */
        public LicenseKeyPanel() {
            super(new GridBagLayout());
            this.keyArea = SwingUtils2.createTextArea();
            this.keyArea.setLineWrap(true);
            final GridBuilder b = new GridBuilder(1);
            b.add(SwingUtils2.createSmallLabel("Enter license key"));
            b.addLabel("Please paste your license key into the text area below:").gap(DpiScale.scale(1.0));
            b.addStretched(new TitledScrollPane(this.keyArea)).gap(DpiScale.scale(0.3));
            b.installInto(this);
        }
    }
}
