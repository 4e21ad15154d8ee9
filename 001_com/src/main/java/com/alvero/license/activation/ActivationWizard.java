/*
 * Builds the license activation wizard from its pages over one shared ActivationState and reports
 * the outcome through a future. The constructor gives each page a reference back to this wizard,
 * so pages drive navigation and set their buttons by calling its forwarding methods, which pass on
 * to the inherited wizard methods. When the inherited result handling runs, setResult completes
 * the future with the state's activated flag. Clipboard notices and danger toasts both go through
 * the shared ToastManager.
 */
package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.license.ActivationService;
import com.alvero.license.LicenseHolder;
import com.alvero.proxy.ProxySettings;
import com.alvero.support.MnemonicText;
import com.alvero.support.net.ServerAddress;
import com.alvero.ui.CardPanel;
import com.alvero.ui.IconSet;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.Popup;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;
import com.alvero.ak.action.MenuAction;
import com.alvero.toast.CloseButtonPlacement;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ActivationWizard extends WizardPanel<ActivationState> {

    /**
     * Completed by setResult; CompletableFuture ignores later completions, so a second setResult
     * on the same future leaves the first value in place.
     */
    @NotNull
    private CompletableFuture<Boolean> activationResult = new CompletableFuture<>();

    @NotNull
    private final ToastManager dialogHost;

    @NotNull
    private final ChoiceStep choiceStep;

    @NotNull
    private final LicenseInfoPage summaryStep;

    @NotNull
    private final OfflineActivationStep offlineStep;

    @NotNull
    private final LicenseKeyStep licenseKeyStep;

    @NotNull
    private final LicenseStatusView trialStep;

    /**
     * The pages are kept in fields as well as in the step list, so other pages can reach them
     * through the getters below, e.g. the offline page jumps to getLicenseKeyStep().
     */
    public ActivationWizard(@NotNull final ActivationState state,
                            @NotNull final ProxySettings proxySettings,
                            @NotNull final ToastManager dialogHost,
                            @NotNull final LicenseHolder holder,
                            @NotNull final IconSet icons,
                            @NotNull final ActivationService activationService) {
        super(state);
        this.dialogHost = dialogHost;

        this.choiceStep = new ChoiceStep(this);
        this.offlineStep = new OfflineActivationStep(this);
        this.licenseKeyStep = new LicenseKeyStep(this, holder, dialogHost, activationService);
        this.trialStep = new LicenseStatusView(this, proxySettings, activationService);
        this.summaryStep = new LicenseInfoPage(this, icons);

        // The list order is the wizard's step order with the choice page at index 0; from there
        // ChoiceStep.isNextStep accepts only the license-key page or the evaluation page,
        // depending on the mode.
        final List<WizardStep<ActivationState>> steps = List.of(
            this.choiceStep, // 0
            new EvaluationHandler(this, icons),
            this.licenseKeyStep,
            this.offlineStep,
            this.trialStep,
            this.summaryStep
        );

        setSteps(steps);

        // All four navigation actions get the same setOwnSized(true) setting; only the back action
        // also gets a label parsed with a mnemonic.
        getFinishAction().setOwnSized(true);
        getNextAction().setOwnSized(true);
        getCancelAction().setOwnSized(true);

        final MenuAction previous = getPreviousAction();
        previous.setOwnSized(true);
        previous.applyMnemonicLabel(MnemonicText.parse("< Back{B}"));

        setPopup(new Popup.Standard());
        setContent(this.stepPane);
    }

    @NotNull
    public final CompletableFuture<Boolean> getActivationResult() {
        final CompletableFuture activationResult = this.activationResult;
        if ( activationResult == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return activationResult;
    }

    /**
     * A new future lets a later setResult deliver its value; code still holding the old future
     * sees nothing further.
     */
    public final void setActivationResult(@NotNull final CompletableFuture<Boolean> activationResult) {
        if ( activationResult == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.activationResult = activationResult;
    }

    /**
     * After the inherited handling of nodeIndex, the future receives dataHolder.activated, e.g.
     * false when the wizard ends before any page set the flag, since that is the field's default.
     */
    @Override
    public void setResult(final int nodeIndex) {
        super.setResult(nodeIndex);
        // Reports whether the license got activated while the wizard was open
        this.activationResult.complete(this.dataHolder.activated);
    }

    // The steps' names for the wizard's moves: a step argument moves on from the current step (null
    // lets isNextStep choose), action arguments are the buttons the current page offers.
    @NotNull
    public final ActivationState getData() { return getDataHolder(); }

    /**
     * This method and the one-step advance are two names for the same inherited advanceTo call.
     */
    public final void goToStep(@Nullable final WizardStep<ActivationState> step) { advanceTo(step); }

    public final void advance(@Nullable final WizardStep<ActivationState> step) { advanceTo(step); }

    /**
     * Unlike the one-argument forms, this names the starting step as well and goes to the
     * inherited two-argument goToStep.
     */
    public final void advanceTo(@NotNull final WizardStep<ActivationState> from, @Nullable final WizardStep<ActivationState> to) { goToStep(from, to); }

    /**
     * Each of these varargs forms replaces the current page's button row through setButtons; pages
     * call one from isSkipped, e.g. ChoiceStep shows only Cancel and the offline page shows Back
     * and Cancel.
     */
    public final void showActions(@NotNull final MenuAction... actions) { setButtons(actions); }

    public final void showStep(@NotNull final MenuAction... actions) { setButtons(actions); }

    public final void advance(@NotNull final MenuAction... actions) { setButtons(actions); }

    public final void advanceTo(@NotNull final MenuAction... actions) { setButtons(actions); }

    public final void advanceWithActions(@NotNull final MenuAction... actions) { setButtons(actions); }

    /** The button of the pages that end the wizard without a license: it closes the wizard. */
    @NotNull
    public final MenuAction getDefaultStep() { return getCancelAction(); }

    public final void refresh() { revalidateLayout(); }

    /** showStep with the page switcher's transition (the About page opens the summary step with it). */
    public final void showStep(@NotNull final WizardStep<ActivationState> step, @NotNull final PageSwitcher.Transition transition) {
        // The transition is mapped by constant name, so PageSwitcher.Transition and
        // CardPanel.Transition must share names; valueOf throws IllegalArgumentException for a
        // name CardPanel lacks.
        showStep(step, CardPanel.Transition.valueOf(transition.name()));
    }

    /** Shows the wizard as a dialog of the main frame under this title (DialogPanel.addButton). */
    public final void open(@NotNull final String title) { addButton(title); }

    /**
     * Same call as open: both hand the title to the inherited addButton.
     */
    public final void showWithTitle(@NotNull final String title) { addButton(title); }

    /**
     * These getters let one page reach another, such as the offline page's explicit jump to the
     * license-key page.
     */
    @NotNull
    public final ChoiceStep getChoiceStep() {
        final ChoiceStep choiceStep = this.choiceStep;
        if (choiceStep == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return choiceStep;
    }

    @NotNull
    public final LicenseInfoPage getSummaryStep() {
        final LicenseInfoPage summaryStep = this.summaryStep;
        if (summaryStep == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return summaryStep;
    }

    @NotNull
    public final OfflineActivationStep getOfflineStep() {
        final OfflineActivationStep offlineStep = this.offlineStep;
        if (offlineStep == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return offlineStep;
    }

    @NotNull
    public final LicenseKeyStep getLicenseKeyStep() {
        final LicenseKeyStep licenseKeyStep = this.licenseKeyStep;
        if (licenseKeyStep == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return licenseKeyStep;
    }

    @NotNull
    public final LicenseStatusView getTrialStep() {
        final LicenseStatusView trialStep = this.trialStep;
        if (trialStep == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return trialStep;
    }

    /**
     * Puts the address's toString text on the system clipboard, then posts the copied notice; the
     * offline page passes its activation URL here.
     */
    public void showMessage(@NotNull final ServerAddress uri) {
        if ( uri == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        SwingUtils.copyToClipboard(uri.toString());
        notifyCopied();
    }

    /** Called right after a clipboard copy: posts the copied notice. */
    public final void close2() { notifyCopied(); }

    /**
     * Both showMessage and close2 end here, so every copied notice comes from the ToastManager's
     * showCopiedMessage.
     */
    public final void notifyCopied() {
        this.dialogHost.showCopiedMessage();
    }

    /**
     * Builds a danger-severity toast with duration 2000 and no close button; the message goes
     * through setHtmlMessage, so callers pass HTML text.
     */
    public final void showDangerMessage(@NotNull final String message) {
        if ( message == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final ToastModel toastModel = new ToastModel(Severity.DANGER);
        toastModel.setDuration(2000);
        toastModel.setCloseButton(CloseButtonPlacement.NONE);
        toastModel.setHtmlMessage(message);
        this.dialogHost.show(toastModel);
    }
}
