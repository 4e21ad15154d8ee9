/*
 * Builds the wizard's opening page, where the user chooses between activating with a key and
 * evaluating, and routes the wizard to match. Clicking an option stores the mode in the panel and
 * asks the wizard to move on without naming a target. validate copies the stored mode into the
 * shared state, where isNextStep reads it and accepts only the matching page. While this page is
 * shown only Cancel is offered, so moving on happens through the option buttons.
 */
package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ActionButton;
import com.alvero.ui.FontAdjustment;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ChoiceStep implements WizardStep<ActivationState> {

    /**
     * Holds the mode from the last button press; it stays null until a button is clicked, and
     * validate treats null as no choice made.
     */
    private final class ChoicePanel extends JPanel {

        @Nullable
        private ActivationState.ActivationMode selectedMode;

        @Nullable
        public ActivationState.ActivationMode getSelectedMode() {
            return this.selectedMode;
        }

        public ChoicePanel() {
            super(new GridBagLayout());

            // One column: a header block, then the two options with their descriptions, then a
            // filler at the bottom.
            final GridBuilder mainBuilder = new GridBuilder(1);

            final GridBuilder headerBuilder = new GridBuilder(1);
            headerBuilder.add(SwingUtils.createHeadingLabel("Welcome to Zephyr Studio")).bottomGap(DpiScale.scale(1.0));
            final RowPanel mainTextRow = new RowPanel();
            headerBuilder.add(mainTextRow);
            mainTextRow.addTextLinesAndBreak("This wizard will guide you through the activation process.");
            mainBuilder.add(headerBuilder.build());

            final GridBuilder optionsBuilder = new GridBuilder(1);

            final ActionButton activateOption = new ActionButton("Activate Zephyr Studio");
            // The enlarged font is derived once from the activate button's font and reused for the
            // evaluate button, so both options match.
            Font font = DefaultFonts.derive(activateOption.getFont(), new FontAdjustment().increaseSize(3));
            activateOption.setFont(font);
            activateOption.onAction((final ActionEvent it) -> {
                // The field is written before goToStep, so any check made during that call already
                // sees the new mode.
                this.selectedMode = ActivationState.ActivationMode.ACTIVATE;
                // The null target appears to leave the choice of the next step to isNextStep,
                // which uses the mode that validate copies into the state.
                ChoiceStep.this.wizard.goToStep((WizardStep<ActivationState>) null);
            });
            optionsBuilder.add(activateOption).topGap(DpiScale.scale(1.0));
            // The string array gives the explanatory lines placed under the option; the evaluate
            // option passes two lines.
            SwingUtils2.addButtons(optionsBuilder, 0, new String[]{"Choose this option if you have a license key."});
            final ActionButton evaluateOption = new ActionButton("Evaluate Zephyr Studio");
            evaluateOption.setFont(font);
            evaluateOption.onAction((final ActionEvent it) -> {
                this.selectedMode = ActivationState.ActivationMode.EVALUATE;
                ChoiceStep.this.wizard.goToStep((WizardStep<ActivationState>) null);
            });

            optionsBuilder.add(evaluateOption).topGap(DpiScale.scale(2.0));
            SwingUtils2.addButtons(optionsBuilder, 0,
                    new String[] {"Choose this option if you want to evaluate the software, but", "do not have a license key."});

            mainBuilder.add(optionsBuilder.build()).topGap(DpiScale.scale(1.0));
            mainBuilder.addFiller();
            mainBuilder.installInto(this);
        }
    }

    @NotNull
    private final ActivationWizard wizard;

    @NotNull
    private final ChoicePanel choicePanel;

    /**
     * The panel is built before wizard is assigned; this works because its button handlers read
     * ChoiceStep.this.wizard only when clicked.
     */
    public ChoiceStep(@NotNull final ActivationWizard wizard) {
        if ( wizard == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.choicePanel = new ChoicePanel();
        this.wizard = wizard;
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        final ChoicePanel choicePanel = this.choicePanel;
        if ( choicePanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return choicePanel;
    }

    /**
     * Never skipped; the call also sets the button row to the cancel action alone, so Next and
     * Back are not offered on this page.
     */
    @Override
    public boolean isSkipped(@NotNull final ActivationState nodeData) {
        if ( nodeData == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.wizard.showActions(this.wizard.getCancelAction());
        return false;
    }

    /**
     * Direction is not consulted, so the same check runs for every move; e.g. with no button
     * pressed it returns the prompt text, and after pressing Evaluate it sets nodeData.mode to
     * EVALUATE and returns null.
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
        // Validation also saves the chosen mode into the state; the wizard routing in
        // isNextStep depends on that mode being set.
        final ActivationState.ActivationMode mode = this.choicePanel.getSelectedMode();
        if (mode != null) {
            nodeData.mode = mode;
            return null;
        }
        return "Please select what you want to do";
    }

    /**
     * data.mode goes through Preconditions.requireNonNull, so this needs a mode stored by validate
     * first. Example: mode EVALUATE with candidate LicenseKeyStep fails both checks and returns
     * false, while EvaluationHandler returns true; the offline, trial and summary pages are always
     * rejected.
     */
    @Override
    public boolean isNextStep(@NotNull final ActivationState data,
                                 @NotNull final WizardStep<ActivationState> step) {
        if ( data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if ( step == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final ActivationState.ActivationMode mode = Preconditions.requireNonNull(data.mode);
        if (mode == ActivationState.ActivationMode.ACTIVATE && step instanceof LicenseKeyStep) {
            return true;
        }
        if (mode == ActivationState.ActivationMode.EVALUATE && step instanceof EvaluationHandler) {
            return true;
        }
        return false;
    }
}
