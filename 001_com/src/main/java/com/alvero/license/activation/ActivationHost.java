/*
 * Runs the license activation wizard. It creates each step page, giving each one this host so
 * pages can navigate, read the shared ActivationResult and post notifications, and registers them
 * in a fixed order. The outcome is reported through a CompletableFuture of the activated flag,
 * which is completed on the next step change. Clipboard copying and error notices both go through
 * the MessageSink passed to the constructor.
 */
package com.alvero.license.activation;

import com.alvero.ui.FloatingWindow;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.notification.IconPlacement;
import com.alvero.ak.notification.Level;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ak.notification.Notification;
import com.alvero.license.LicenseCheckBase;
import com.alvero.license.LicenseStore;
import com.alvero.proxy.ProxyManager;
import com.alvero.util2.Label;
import com.alvero.util2.net.SitePage;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public class ActivationHost extends Wizard<ActivationResult> {
    @NotNull private final ActivationChoicePage choicePage;
    @NotNull private final OfflineActivationPage offlinePage;
    @NotNull private final MessageSink navigator;
    @NotNull private final LicenseKeyStep keyEntryPage;
    @NotNull private final ActivationPanel evaluationPage;
    @NotNull private final LicenseActivatedStep registrationPage;
    /**
     * Starts incomplete and is completed in onStepChanged. setActivationResult can swap in a fresh
     * future for callers to wait on.
     */
    @NotNull private CompletableFuture<Boolean> activationResult = new CompletableFuture<>();

    public ActivationHost(@NotNull ActivationResult box, @NotNull ProxyManager proxyManager, @NotNull MessageSink navigator, @NotNull LicenseCheckBase licenseCheck, @NotNull IconSet icons, @NotNull LicenseStore store) {
        super(box);
        // These checks run after super(box) because a constructor must call super first, so the
        // base Wizard already holds box when it is checked.
        if (box == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (proxyManager == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (navigator == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        if (licenseCheck == null) throw new IllegalArgumentException("Parameter 4 must not be null");
        if (icons == null) throw new IllegalArgumentException("Parameter 5 must not be null");
        if (store == null) throw new IllegalArgumentException("Parameter 6 must not be null");
        this.navigator = navigator;
        // The choice and offline pages only store this reference here and use it later from
        // listeners and step callbacks. That matters because this host is not fully initialized
        // yet.
        choicePage = new ActivationChoicePage(this);
        offlinePage = new OfflineActivationPage(this);
        keyEntryPage = new LicenseKeyStep(this, licenseCheck, navigator, store);
        evaluationPage = new ActivationPanel(this, proxyManager, store);
        registrationPage = new LicenseActivatedStep(this, icons);
        // The pages are handed to setSteps in this order: choice page, EvaluationPanel, key entry,
        // offline, the ActivationPanel held as evaluationPage, and registration.
        setSteps(List.of(choicePage, new EvaluationPanel(this, icons), keyEntryPage, offlinePage, evaluationPage,
                registrationPage));

        getFinishAction().setOwnSized(true);
        getNextAction().setOwnSized(true);
        getCancelAction().setOwnSized(true);

        MenuAction previousAction = getPreviousAction();
        previousAction.setOwnSized(true);
        previousAction.setLabel(Label.parse("< Back{B}"));

        addLayoutListener(new FloatingWindow.AnimateOptions());

        setContentSize(cardLayoutSize);
    }

    @NotNull
    public final CompletableFuture<Boolean> getActivationResult() {
        CompletableFuture<Boolean> future = activationResult;
        if (future == null) throw new IllegalStateException("Method must not return null");
        return future;
    }

    public final void setActivationResult(@NotNull CompletableFuture<Boolean> completableFuture) {
        if (completableFuture == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        activationResult = completableFuture;
    }

    @Override
    public void onStepChanged(int stepIndex) {
        super.onStepChanged(stepIndex);
        // CompletableFuture.complete has an effect only while the future is still incomplete, so
        // the first step change fixes the value. For example, if activated is false at that
        // change, a later true is not seen unless setActivationResult has installed a new future.
        activationResult.complete(dataHolder.activated);
    }

    @NotNull
    public final ActivationChoicePage getChoicePage() {
        ActivationChoicePage choicePage = this.choicePage;
        if (choicePage == null) throw new IllegalStateException("Method must not return null");
        return choicePage;
    }

    @NotNull
    public final LicenseActivatedStep getRegistrationPage() {
        LicenseActivatedStep registrationPage = this.registrationPage;
        if (registrationPage == null) throw new IllegalStateException("Method must not return null");
        return registrationPage;
    }

    @NotNull
    public final OfflineActivationPage getOfflinePage() {
        OfflineActivationPage offlinePage = this.offlinePage;
        if (offlinePage == null) throw new IllegalStateException("Method must not return null");
        return offlinePage;
    }

    @NotNull
    public final LicenseKeyStep getKeyEntryPage() {
        LicenseKeyStep keyEntryPage = this.keyEntryPage;
        if (keyEntryPage == null) throw new IllegalStateException("Method must not return null");
        return keyEntryPage;
    }

    @NotNull
    public final ActivationPanel getEvaluationPage() {
        ActivationPanel evaluationPage = this.evaluationPage;
        if (evaluationPage == null) throw new IllegalStateException("Method must not return null");
        return evaluationPage;
    }

    public void copyActivationUrl(@NotNull SitePage activationUrl) {
        if (activationUrl == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // The string form of the URL is placed on the clipboard before the user is told it was
        // copied.
        SwingUtils.copyToClipboard(activationUrl.toString());
        closeNavigator();
    }

    public final void closeNavigator() {
        // Only asks the message sink to show its copied message. copyActivationUrl calls it right
        // after filling the clipboard.
        navigator.showCopiedMessage();
    }

    public final void showErrorMessage(@NotNull String text) {
        if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Notification notification = new Notification(Level.DANGER);
        // Posted at danger level, with no icon and a timeout of 2000, through the same sink that
        // shows the copied message.
        notification.setTimeout(2000);
        notification.setIconPlacement(IconPlacement.NONE);
        notification.setMessage(text);
        navigator.post(notification);
    }
}
