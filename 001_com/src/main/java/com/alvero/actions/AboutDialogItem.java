/*
 * Menu action that opens the About dialog by wrapping the current license details in an activation
 * host. The constructor reads five collaborators from the app component once and keeps them for
 * the item's lifetime. beforeAction enables the item only while the license manager returns a
 * license. performAction delegates to showAboutDialog, which hands all five collaborators to the
 * host.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.context.ActionContext;
import com.alvero.di.AppComponent2;
import com.alvero.license.LicenseCheckBase;
import com.alvero.license.LicenseStore;
import com.alvero.license.activation.ActivationHost;
import com.alvero.license.activation.ActivationResult;
import com.alvero.net.NetworkSettings;
import com.alvero.ui.CardPanel;
import com.alvero.ui.IconSet;

import org.jetbrains.annotations.NotNull;

/**
 * Purpose: menu item that opens the About dialog
 */
public final class AboutDialogItem extends MenuAction {
    @NotNull
    private final LicenseCheckBase licenseManager;
    @NotNull
    private final NetworkSettings clock;
    @NotNull
    private final MessageSink messageSink;
    @NotNull
    private final IconSet iconSet;
    @NotNull
    private final LicenseStore licenseStore;

    public AboutDialogItem(@NotNull final AppComponent2 appComponent) {
        super();
        licenseManager = appComponent.getLicenseManager();
        clock = appComponent.getClock();
        messageSink = appComponent.getTaskRunner();
        iconSet = appComponent.getThreadPool();
        licenseStore = appComponent.getLicenseWebServices();
        this.setText("About AlveRo Java Profiler{A}");
    }

    @Override
    public void beforeAction(@NotNull final ActionContext ctx) {
        // A null license disables the menu item, so it cannot be triggered before a license
        // exists.
        setEnabled(licenseManager.getLicense() != null);
    }

    @Override
    public void performAction(@NotNull final ActionContext ctx) {
        showAboutDialog();
    }

    public void showAboutDialog() {
        // Only the license details are filled in on this new result object; no other field is set
        // here.
        ActivationResult activationResult = new ActivationResult();
        activationResult.licenseDetails = licenseManager.getLicenseDetails();
        final ActivationHost host = new ActivationHost(activationResult, clock, messageSink, licenseManager, iconSet, licenseStore);
        // Current-card mode plus an instant transition shows the main card directly, without
        // animation, when the dialog opens.
        host.setCardMode(CardPanel.Mode.CURRENT_CARD);
        host.showCard(host.getMainCard(), CardPanel.Transition.INSTANTLY);
        host.showDialog(requireName());
    }
}
