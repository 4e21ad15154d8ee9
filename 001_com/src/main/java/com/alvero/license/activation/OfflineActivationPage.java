/*
 * Shows the off-line activation instructions: copy a prepared activation URL, open it on a machine
 * with Internet access, then continue to key entry. On entry the page takes its URL from
 * ActivationResult.getActivationUrl, so the data holder must already hold a
 * ServerConnectionException with a failure URL. The copy button hands a parameterized URL to the
 * host, which fills the clipboard and shows the copied message. The continue button clears the
 * stored key and jumps to the key entry step.
 */
package com.alvero.license.activation;

import com.alvero.ui.ActionButton;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.util2.Checks;
import com.alvero.util2.net.SitePage;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OfflineActivationPage implements WizardStep<ActivationResult> {
    @NotNull private final OfflinePanel panel;
    @NotNull private final ActivationHost wizard;

    /**
     * As on the choice page, the panel is built before wizard is set. Its listeners read wizard
     * only when clicked, after construction is complete.
     */
    public OfflineActivationPage(@NotNull ActivationHost wizard) {
        if (wizard == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        panel = new OfflinePanel();
        this.wizard = wizard;
    }

    @Override
    public boolean canEnterStep(@NotNull ActivationResult dataHolder, @NotNull WizardStep<ActivationResult> fromStep) {
        if (dataHolder == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (fromStep == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // Always refuses, whatever the data or the step being left.
        return false;
    }

    private final class OfflinePanel extends JPanel {
        /**
         * Stays null until onEnter stores a URL, and the copy button depends on that order.
         */
        @Nullable private SitePage activationUrl;
        public OfflinePanel() {
            super(new GridBagLayout());
            GridBuilder nextInside = new GridBuilder(1);
            nextInside.add(SwingUtils.createSubLabel("Off-line activation"));
            nextInside.add(SwingUtils.createCaptionLabel("Step #1: Get activation URL")).withTopGap(Dimens.scaled(2.0));
            ActionButton actionButton = new ActionButton("Copy specially crafted activation URL");
            actionButton.addActionListener(event -> {
                // A click before onEnter has run finds no URL and throws.
                if (activationUrl == null) Checks.throwNullPointer();
                // Adds copy_url with value 1 before passing the URL on. The stored field itself is
                // not reassigned.
                SitePage url = new SitePage(activationUrl).withParameter("copy_url", 1L);
                wizard.copyActivationUrl(url);
            });
            ReportBuilder reportBuilder = new ReportBuilder();
            reportBuilder.addComponent(actionButton).addTextLine(" to the clipboard.");
            nextInside.add(reportBuilder).withTopGap(Dimens.scaled(1.0));
            nextInside.add(SwingUtils.createCaptionLabel("Step #2: Open activation URL in a web browser")).withTopGap(Dimens.scaled(2.0));
            ReportBuilder reportBuilder2 = new ReportBuilder();
            reportBuilder2.addTextLine("Open the copied URL in a web browser on any computer which has Internet access.").addTextLine("You will get the key for off-line activation. Then transfer the obtained key back to").addTextLine("this computer.");
            nextInside.add(reportBuilder2).withTopGap(Dimens.scaled(1.0));
            nextInside.add(SwingUtils.createCaptionLabel("Step #3: Continue activation")).withTopGap(Dimens.scaled(2.0));
            ActionButton actionButton2 = new ActionButton("Continue the activation");
            actionButton2.addActionListener(event -> {
                // Clears the shared key to the empty string, so any key typed earlier is no longer
                // in the data holder when the key entry step is shown.
                wizard.getDataHolder().licenseKey = "";
                wizard.showStep(wizard.getKeyEntryPage());
            });
            ReportBuilder reportBuilder3 = new ReportBuilder();
            reportBuilder3.addComponent(actionButton2).addTextLine(" once the key is received.");
            nextInside.add(reportBuilder3).withTopGap(Dimens.scaled(1.0));
            nextInside.addVerticalSpacer();
            nextInside.layoutInto(this);
        }

        public void setActivationUrl(@NotNull SitePage url) {
            if (url == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            activationUrl = url;
        }
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        OfflinePanel panel = this.panel;
        if (panel == null) throw new IllegalStateException("Method must not return null");
        return panel;
    }

    @Override
    public boolean onEnter(@NotNull ActivationResult dataHolder) {
        if (dataHolder == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Refreshed on every entry, so the copy button uses the URL from the error currently in
        // the data holder.
        this.panel.setActivationUrl(dataHolder.getActivationUrl());
        // Hands the host the back and cancel actions. Forward movement goes through the continue
        // button.
        this.wizard.advanceTo(this.wizard.getPreviousAction(), this.wizard.getCancelAction());
        return false;
    }

    @Nullable
    @Override
    public String validateStep(@NotNull ActivationResult result, @NotNull Wizard.Direction dir) {
        if (result == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (dir == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // Never blocks navigation: every direction validates.
        return null;
    }
}
