/*
 * Builds the wizard page for activating without a network connection: it gives the user an
 * activation URL, then sends them back to key entry. Each time the wizard calls isSkipped, the
 * page takes the URL from the shared state's server session and shows Back and Cancel. The copy
 * button passes that URL to the wizard, which puts it on the clipboard and posts a notice. The
 * continue button clears the stored key and jumps to the license-key page. validate accepts every
 * move and isNextStep accepts no page, so the page relies on its own buttons to move forward.
 */
package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.support.net.ServerAddress;
import com.alvero.ui.ActionButton;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class OfflineActivationStep implements WizardStep<ActivationState> {

    /**
     * activationUrl stays null until isSkipped stores one, and the copy handler needs it to be
     * set.
     */
    private final class OfflinePanel extends JPanel {

        @Nullable
        private ServerAddress activationUrl;

        public OfflinePanel() {
            super(new GridBagLayout());

            final GridBuilder builder = new GridBuilder(1);

            builder.add(SwingUtils.createSmallLabel("Off-line activation"));
            // Three numbered sections follow, each a heading with a DPI-scaled gap above it and
            // its content below.
            builder.add(SwingUtils.createMediumLabel("Step #1: Get activation URL")).topGap(DpiScale.scale(2.0));
            final ActionButton copyUrlButton = new ActionButton("Copy specially crafted activation URL");
            copyUrlButton.onAction((final ActionEvent it) -> {
                // The URL is set in isSkipped before the page can be used, so pressing the button
                // earlier fails this check.
                final ServerAddress request = Preconditions.requireNonNull(this.activationUrl);
                // A new ServerAddress is built from the stored one before it is handed on, so the
                // wizard receives a separate instance.
                final ServerAddress copy = new ServerAddress(request);
                OfflineActivationStep.this.wizard.showMessage(copy);
            });
            final RowPanel developerRow = new RowPanel();
            developerRow.addComponent(copyUrlButton).addTextLinesAndBreak(" to the clipboard.");
            builder.add(developerRow).topGap(DpiScale.scale(1.0));

            builder.add(SwingUtils.createMediumLabel("Step #2: Open activation URL in a web browser")).topGap(DpiScale.scale(2.0));
            final RowPanel actionsRowPanel = new RowPanel();
            actionsRowPanel
                .addTextLinesAndBreak("Open the copied URL in a web browser on any computer which has Internet access.")
                .addTextLinesAndBreak("You will get the key for off-line activation. Then transfer the obtained key back to")
                .addTextLinesAndBreak("this computer.");
            builder.add(actionsRowPanel).topGap(DpiScale.scale(1.0));

            builder.add(SwingUtils.createMediumLabel("Step #3: Continue activation")).topGap(DpiScale.scale(2.0));

            final ActionButton continueButton = new ActionButton("Continue the activation");
            continueButton.onAction((final ActionEvent it) -> {
                // The key is reset to an empty string, so the license-key page is reached with an
                // empty licenseKey rather than one from an earlier attempt.
                OfflineActivationStep.this.wizard.getData().licenseKey = "";
                OfflineActivationStep.this.wizard.goToStep(OfflineActivationStep.this.wizard.getLicenseKeyStep());
            });

            final RowPanel continueRow = new RowPanel();
            continueRow.addComponent(continueButton).addTextLinesAndBreak(" once the key is received.");

            builder.add(continueRow).topGap(DpiScale.scale(1.0));
            builder.addFiller();

            builder.installInto(this);
        }

        /**
         * Rejects null with IllegalArgumentException, so once set, the URL can be replaced but
         * never cleared.
         */
        public void setActivationUrl(@NotNull final ServerAddress activationUrl) {
            if ( activationUrl == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.activationUrl = activationUrl;
        }
    }

    @NotNull
    private final ActivationWizard wizard;

    @NotNull
    private final OfflinePanel offlinePanel;

    /**
     * The panel is built before wizard is assigned; its handlers read
     * OfflineActivationStep.this.wizard only when a button is clicked.
     */
    public OfflineActivationStep(@NotNull final ActivationWizard wizard) {
        if ( wizard == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.offlinePanel = new OfflinePanel();
        this.wizard = wizard;
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        final OfflinePanel offlinePanel = this.offlinePanel;
        if (offlinePanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return offlinePanel;
    }

    /**
     * getRequest throws unless the state's session is a LicenseServerException with connection
     * info, so this page may be reached only once such a session exists; each visit refreshes the
     * stored URL.
     */
    @Override
    public boolean isSkipped(@NotNull final ActivationState nodeData) {
        if ( nodeData == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.offlinePanel.setActivationUrl(nodeData.getRequest());
        this.wizard.showActions(this.wizard.getPreviousAction(), this.wizard.getCancelAction());

        return false;
    }

    /**
     * Returns null for every state and direction, so this page never blocks a move.
     */
    @Nullable
    @Override
    public String validate(@NotNull final ActivationState nodeData, @NotNull final WizardPanel.Direction direction) {
        if ( nodeData == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if ( direction == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return null;
    }

    /**
     * Returns false for every candidate, so a move that leaves the choice to isNextStep finds no
     * target from here; the continue button's explicit goToStep to the license-key page is how the
     * page moves forward.
     */
    @Override
    public boolean isNextStep(@NotNull final ActivationState currentNodeData,
                                 @NotNull final WizardStep<ActivationState> targetStep) {
        if (currentNodeData == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (targetStep == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return false;
    }
}
