/*
 * Base dialog that runs a list of WizardStep objects as cards in one panel, all sharing one data
 * holder. setSteps must run before any navigation, because it adds the cards and shows the first
 * step. findNextStep asks the current step which registered step follows it, and a skipped step is
 * passed over once its forward validation succeeds. Moving forward pushes the step being left onto
 * a history stack, and Previous pops from it. A GuardedStep ends the chain: on it Next is
 * disabled, and Finish becomes the default action. Finish checks validation and the block reason
 * before calling close(0).
 */
package com.alvero.ui;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;

import java.awt.BorderLayout;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Wizard<DataType> extends ButtonDialog {

    /**
     * Holds one card per step, keyed by the step object itself.
     */
    protected final @NotNull CardPanel cardLayout = new CardPanel();

    /** cardLayout under the name the activation wizard hands to setContent. */
    protected final @NotNull CardPanel stepPane = cardLayout;

    /**
     * Empty until setSteps runs; findNextStep searches it in order, so the first step accepted
     * wins.
     */
    private @NotNull List<? extends WizardStep<DataType>> steps = List.of();

    protected final @NotNull DataType dataHolder;

    // actions
    private final @NotNull PreviousAction previousAction;
    private final @NotNull NextAction nextAction;
    protected final @NotNull MenuAction finishAction;

    /**
     * Steps left by moving forward, with the most recent on top; goBack pops from here.
     */
    private final @NotNull ArrayDeque<WizardStep<DataType>> history = new ArrayDeque<>();

    /**
     * Null until the first showStep, and it is never set to a skipped step.
     */
    private WizardStep<DataType> currentStep;
    /**
     * When set, each shown step installs it on the nearest HostPanel ancestor of the cards.
     */
    private @Nullable HostPanel.Listener stepListener;

    protected Wizard(@NotNull DataType dataHolder) {
        previousAction = new PreviousAction();
        nextAction = new NextAction();
        finishAction = new FinishAction();
        this.dataHolder = dataHolder;
        add(cardLayout, BorderLayout.CENTER);
        // The cancel action comes from the dialog base; the other three start disabled.
        setActions(previousAction, nextAction, finishAction, getCancelAction());
        setDefaultAction(nextAction);
    }

    /**
     * Returns the live stack, not a copy.
     */
    public @NotNull Deque<? extends WizardStep<DataType>> getHistory() {
        return history;
    }

    public final @NotNull DataType getDataHolder() {
        return dataHolder;
    }

    public final @NotNull MenuAction getPreviousAction() {
        return previousAction;
    }

    public final @NotNull MenuAction getNextAction() {
        return nextAction;
    }

    public final @NotNull MenuAction getFinishAction() {
        return finishAction;
    }

    /** The wizard's body: the given component replaces the step cards in the center. */
    public final void setContent(@NotNull JComponent content) {
        add(content, BorderLayout.CENTER);
    }

    /** How the step cards size the wizard: CURRENT_CARD fits the shown step (as the about page opens), MAXIMUM the largest. */
    public final void showMessage(@NotNull PageSwitcher.SizePolicy policy) {
        cardLayout.setSizeMode(policy == PageSwitcher.SizePolicy.CURRENT_CARD ? CardPanel.SizeMode.CURRENT_CARD : CardPanel.SizeMode.MAXIMUM);
    }

    public final void setSteps(@NotNull List<WizardStep<DataType>> steps) {
        // An empty list fails the check before any state changes.
        if (steps.isEmpty()) {
            Checks.fail();
        }
        this.steps = steps;

        for (WizardStep<DataType> step : this.steps) {
            cardLayout.addCard(step, step.getComponent());
        }

        // Shown without animation; if the first step is skipped, showStep moves on to the step
        // after it.
        showStep(this.steps.get(0), CardPanel.Transition.INSTANTLY);
    }

    protected @NotNull String getFinishLabel() {
        return getFinishTitle();
    }

    /** The finish button's text, under the name some wizards override. */
    protected String getFinishTitle() {
        return "Finish{F}";
    }

    public final void addLayoutListener(@NotNull CardPanel.Listener listener) {
        cardLayout.addListener(listener);
    }

    public final void revalidateLayout() {
        cardLayout.refresh();
    }

    public final @Nullable WizardStep<DataType> getCurrentStep() {
        return currentStep;
    }

    public void showStep(@NotNull WizardStep<DataType> step, @NotNull CardPanel.Transition transition) {
        // A skipped step must still pass forward validation; then the step after it is shown
        // recursively with the same transition, and the skipped step never becomes current or
        // enters history.
        if (step.isSkipped(dataHolder)) {
            if (step.validate(dataHolder, Direction.FORWARD) != null) {
                Checks.fail();
            }
            WizardStep<DataType> nextStep = findNextStep(step);
            if (nextStep == null) Checks.fail();
            showStep(nextStep, transition);
        } else {
            currentStep = step;
            cardLayout.showCard(step, transition);
            // The default action becomes Finish on guarded steps and Next on all others.
            setDefaultAction(step instanceof GuardedStep<?> ? finishAction : nextAction);
            JComponent focused = SwingUtils.findFocusableComponent(step.getComponent());
            setInitialFocus(focused);
            SwingUtils.requestFocusSafely(focused);
            updateActions();
            if (stepListener != null) {
                HostPanel provider = ComponentUtils.findAncestor(HostPanel.class, cardLayout);
                if (provider != null) {
                    provider.setListener(stepListener);
                }
            }
        }
    }

    public final void advanceTo(@Nullable WizardStep<DataType> step) {
        if (currentStep == null) Checks.fail();
        // A failed forward validation keeps the current step in place.
        if (!canLeave(currentStep)) return;
        goToStep(currentStep, step);
    }

    public final void goToStep(@NotNull WizardStep<DataType> currentStep, @Nullable WizardStep<DataType> nextStep) {
        currentStep.onEnter(dataHolder);
        // A null nextStep means the step list is searched; if nothing matches, this throws, which
        // is always the case from a GuardedStep.
        WizardStep<DataType> newCandidate = nextStep != null ? nextStep : findNextStep(currentStep);
        if (newCandidate == null) {
            throw new RuntimeException("Cannot find next step; current=" + currentStep);
        }
        WizardStep<DataType> peek = history.peek();
        // The currentStep field is recorded here unless it is already on top, so leaving the same
        // step twice leaves only one entry.
        if (!this.currentStep.equals(peek)) {
            history.push(this.currentStep);
        }
        showStep(newCandidate, CardPanel.Transition.SLIDE_TO_LEFT);
    }

    public final void goBack() {
        // The backward validation result is ignored, so going back is never blocked; if history is
        // empty, ArrayDeque.pop throws.
        currentStep.validate(dataHolder, Direction.BACKWARD);
        showStep(history.pop(), CardPanel.Transition.SLIDE_TO_RIGHT);
    }

    private @Nullable WizardStep<DataType> findNextStep(@NotNull WizardStep<DataType> currentStep) {
        // Returns the first candidate in list order that the given step accepts, or null.
        for (WizardStep<DataType> candidate : steps) {
            if (currentStep.isNextStep(dataHolder, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public final void doOkAction() {
        // Closing goes through FinishAction's close(0); the plain OK path always throws.
        throw new RuntimeException("directly call close() instead");
    }

    /**
     * Returns true when forward validation gives null. Any message blocks leaving and is shown in
     * an info dialog, except CANCEL_REASON, which blocks without a dialog.
     */
    private boolean canLeave(@NotNull WizardStep<DataType> wizardStep) {
        String errorMessage = wizardStep.validate(dataHolder, Direction.FORWARD);
        if (errorMessage != null) {
            if (!errorMessage.equals(WizardStep.CANCEL_REASON)) {
                Dialogs.showProductInfo(errorMessage);
            }
            return false;
        }
        return true;
    }

    /**
     * Same pattern applied to a GuardedStep's block reason, but the message goes to an error
     * dialog; the step must be a GuardedStep.
     */
    private boolean checkBlockReason(@NotNull WizardStep<DataType> wizardStep) {
        if (!(wizardStep instanceof GuardedStep)) Checks.fail();
        GuardedStep<DataType> guardedStep = (GuardedStep<DataType>) wizardStep;
        String errorMessage = guardedStep.getBlockReason(dataHolder);
        if (errorMessage != null) {
            if (!errorMessage.equals(WizardStep.CANCEL_REASON)) {
                Dialogs.showErrorDialog(errorMessage);
            }
            return false;
        }
        return true;
    }

    public final @Nullable HostPanel.Listener getStepListener() {
        return stepListener;
    }

    public final void setStepListener(@Nullable HostPanel.Listener stepListener) {
        this.stepListener = stepListener;
    }

    private final class PreviousAction extends MenuAction {

        public PreviousAction() {
            setText("< Previous{P}");
            // Starts disabled; beforeAction enables it only while history has entries.
            enabled = false;
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            goBack();
        }

        @Override
        public void beforeAction(@NotNull ActionContext context) {
            setEnabled(!history.isEmpty());
        }
    }

    private final class NextAction extends MenuAction {

        public NextAction() {
            setText("Next >{x}");
            enabled = false;
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            advanceTo(null);
        }

        @Override
        public void beforeAction(@NotNull ActionContext context) {
            // Disabled on a guarded step, the opposite of FinishAction's rule below.
            nextAction.setEnabled(!(currentStep instanceof GuardedStep));
        }
    }

    private final class FinishAction extends MenuAction {

        public FinishAction() {
            // getFinishLabel can be overridden, and it runs here, during Wizard's constructor,
            // before any subclass fields are assigned.
            setText(getFinishLabel());
            enabled = false;
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            // Both checks run in order, forward validation first and then the block reason, and
            // close(0) runs only if both pass.
            if (!canLeave(currentStep)) {
                return;
            }
            if (!checkBlockReason(currentStep)) {
                return;
            }
            close(0);
        }

        @Override
        public void beforeAction(@NotNull ActionContext context) {
            setEnabled(currentStep instanceof GuardedStep);
        }
    }

    /**
     * The direction validate is asked about: FORWARD for Next, Finish and skipped steps, BACKWARD
     * for Previous.
     */
    public enum Direction {
        BACKWARD,
        FORWARD
    }
}
