/*
 * Shows the license that an earlier step put in ActivationState.product as a wizard page, and lets
 * the user copy its properties to the clipboard. The wizard calls isSkippable, which runs
 * showLicense: it stores the license, sets the buttons to a copy action and a finish action
 * renamed "Close", and rebuilds the content panel from the state. showLicense returns false, so
 * the page is never skipped. validate and checkTransition both delegate to getPageText, which
 * returns null, so this page never blocks a move.
 */
package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.license.ActivatedLicense;
import com.alvero.ui.AbstractWizardStep;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.Wizard.Direction;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class LicenseInfoPage extends AbstractWizardStep<ActivationState> {
    @NotNull private final LicenseInfoPanel contentPanel;
    @NotNull private final ActivationWizard wizard;
    @NotNull private final IconSet context;
    /**
     * Set by showLicense and read by CopyLicenseAction; it stays null until the page has been
     * shown once.
     */
    @Nullable private ActivatedLicense license;

    public LicenseInfoPage(@NotNull final ActivationWizard wizard, @NotNull final IconSet context) {
        this.contentPanel = new LicenseInfoPanel();
        this.wizard = wizard;
        this.context = context;
    }

    /**
     * Holds a body panel above a glue row; only the body's contents are replaced when a different
     * state is shown.
     */
    private final class LicenseInfoPanel extends JPanel {
        @NotNull private final JPanel body;

        public LicenseInfoPanel() {
            super(new GridBagLayout());
            this.body = new JPanel(new BorderLayout());
            final GridBuilder b = new GridBuilder(1);
            b.add(this.body);
            b.addGlue();
            b.installInto(this);
        }

        /**
         * Needs data.product to be non-null. It builds a product icon row with a fixed label, then
         * the license details, and ends with a glue row.
         */
        private JComponent buildInfoPanel(@NotNull final ActivationState data) {
            final ActivatedLicense pair = Preconditions2.requireNonNull(data.product);
            final GridBuilder b = new GridBuilder(1);
            final com.alvero.license.LicenseInfoPanel infoPanel = new com.alvero.license.LicenseInfoPanel();
            infoPanel.addIconRow(context.productIcon, "Acme Analyzer 2026.3.171");
            infoPanel.showLicense(pair);
            b.add(infoPanel.build());
            b.addGlue();
            final JPanel p = new JPanel(new GridBagLayout());
            b.installInto(p);
            return p;
        }
        /**
         * Clearing the body first stops repeated refreshes from stacking old panels. Because the
         * component tree changes after the panel may already be visible, it must be revalidated
         * and repainted.
         */
        public void refresh(@NotNull final ActivationState data) {
            this.body.removeAll();
            this.body.add(this.buildInfoPanel(data), "Center");
            this.body.revalidate();
            this.body.repaint();
        }
    }

    private final class CopyLicenseAction extends MenuAction {
        public CopyLicenseAction() { this.setName("Copy License Properties{C}"); }

        @Override
        public void performAction(@NotNull final ActionContext ctx) {
            // Relies on showLicense having run before this. The serialized license config is
            // copied with a trailing newline, and then the wizard closes.
            Preconditions2.requireNonNull(license);
            SwingUtils2.copyToClipboard(license.getConfig().serialize() + "\n");
            wizard.close2();
        }
    }

    public boolean showLicense(@NotNull final ActivationState data) {
        this.license = Preconditions2.requireNonNull(data.product);
        final MenuAction finishAction = wizard.getFinishAction();
        finishAction.setName("Close");
        // The copy action is passed before the renamed finish action.
        this.wizard.showStep(new CopyLicenseAction(), finishAction);
        this.contentPanel.refresh(data);
        return false;
    }

    @Nullable
    public String getPageText(@NotNull final ActivationState state) { return null; }

    @Nullable
    public String getPageText(@NotNull final ActivationState state, @NotNull final Direction backward) { return null; }

    @Nullable
    @Override
    public String validate(@NotNull final ActivationState obj) { return this.getPageText(obj); }

    @Nullable
    @Override
    public String checkTransition(@NotNull final ActivationState obj, @NotNull final Direction forward) { return this.getPageText(obj, forward); }

    @Override
    @NotNull
    public JComponent getComponent() { return contentPanel; }

    /**
     * Checking whether the page can be skipped also loads the license and sets up the page, and
     * the check always answers false.
     */
    @Override
    public boolean isSkippable(@NotNull final ActivationState obj) { return this.showLicense(obj); }
}
