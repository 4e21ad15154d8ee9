/*
 * Opens the activation wizard straight on its summary step, as an about view, with the action's
 * own name as the window title. The constructor takes five services from the ServiceComponent and
 * keeps them, so a fresh ActivationState and wizard can be built on every call. The action is
 * enabled only while the license holder reports a license.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.license.ActivationService;
import com.alvero.license.LicenseHolder;
import com.alvero.license.activation.ActivationState;
import com.alvero.license.activation.ActivationWizard;
import com.alvero.proxy.ProxySettings;
import com.alvero.ui.IconSet;
import com.alvero.ui.PageSwitcher;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.toast.ToastManager;

public final class AboutPage extends AppAction {
    @NotNull
    private final LicenseHolder licenseManager;
    @NotNull
    private final ProxySettings settings;
    @NotNull
    private final ToastManager iconProvider;
    @NotNull
    private final IconSet dialogParent;
    @NotNull
    private final ActivationService productInfo;

    public AboutPage(@NotNull final ServiceComponent application) {
        if (application == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.licenseManager = application.getLicenseManager();
        this.settings = application.getProxySettings();
        this.iconProvider = application.getDispatcher();
        this.dialogParent = application.getIconSet();
        this.productInfo = application.getLicenseWebServices();
        this.setName("About Acme Analyzer{A}");
    }

    @Override
    public void prepare(@NotNull final ActionContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Recomputed on each prepare call, so the action stays disabled for as long as getLicense
        // returns null.
        setEnabled(licenseManager.getLicense() != null);
    }

    @Override
    public void perform(@NotNull final ActionContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        openAboutDialog();
    }

    /**
     * Each call builds a new state whose product comes from requireLicense. The wizard is set to
     * its current card and moved instantly to the summary step before showWithTitle displays it.
     */
    public void openAboutDialog() {
        final ActivationState activationState = new ActivationState();
        activationState.product = licenseManager.requireLicense();
        final ActivationWizard wizard = new ActivationWizard(activationState, settings, iconProvider, licenseManager, dialogParent, productInfo);
        wizard.showMessage(PageSwitcher.Target.CURRENT_CARD);
        wizard.showStep(wizard.getSummaryStep(), PageSwitcher.Transition.INSTANTLY);
        wizard.showWithTitle(getCleanName());
    }
}
