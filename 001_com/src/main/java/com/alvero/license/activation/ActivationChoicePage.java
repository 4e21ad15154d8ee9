/*
 * Provides the wizard's opening page, where the user picks between activating with a license key
 * and evaluating. Each button stores its mode in the inner panel and asks the host to change
 * steps. validateStep then copies that mode into the shared ActivationResult. canEnterStep checks
 * that mode against the step given as fromStep.
 */
package com.alvero.license.activation;

import com.alvero.ui.ActionButton;
import com.alvero.ui.Dimens;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.FontKeys;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.util2.Checks;

import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActivationChoicePage implements WizardStep<ActivationResult> {
    @NotNull private final ChoicePanel panel;
    @NotNull private final ActivationHost wizard;

    /**
     * The panel is built before the wizard field is assigned. This works because the button
     * listeners read wizard only when clicked, and by then the constructor has finished.
     */
    public ActivationChoicePage(@NotNull ActivationHost wizard) {
        if (wizard == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        panel = new ChoicePanel();
        this.wizard = wizard;
    }

    @Override
    public boolean canEnterStep(@NotNull ActivationResult dataHolder, @NotNull WizardStep<ActivationResult> fromStep) {
        if (dataHolder == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (fromStep == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        ActivationResult.ActivationMode selectedMode = dataHolder.selectedMode;
        // With no mode stored, the check throws instead of returning false, so this method must
        // only be reached after validateStep has recorded a choice.
        if (selectedMode == null) Checks.throwNullPointer();
        // Returns true for exactly two pairs: ACTIVATE with fromStep a LicenseKeyStep, and
        // EVALUATE with fromStep an EvaluationPanel. For example, ACTIVATE with fromStep an
        // OfflineActivationPage gives false.
        if (selectedMode == ActivationResult.ActivationMode.ACTIVATE && fromStep instanceof LicenseKeyStep) return true;
        if (selectedMode == ActivationResult.ActivationMode.EVALUATE && fromStep instanceof EvaluationPanel) return true;
        return false;
    }

    /**
     * Holds the user's choice between the click and validation. Nothing clears the mode
     * afterwards, so once a button has been clicked, later validateStep calls keep succeeding
     * without a new click.
     */
    private final class ChoicePanel extends JPanel {
        @Nullable private ActivationResult.ActivationMode selectedMode;

        public ChoicePanel() {
            super(new GridBagLayout());
            GridBuilder nextInside = new GridBuilder(1);
            GridBuilder nextInside2 = new GridBuilder(1);
            nextInside2.add(SwingUtils.createHeaderLabel("Welcome to AlveRo Java Profiler")).withBottomGap(Dimens.scaled(1.0));
            ReportBuilder reportBuilder = new ReportBuilder();
            nextInside2.add(reportBuilder);
            reportBuilder.addTextLine("This wizard will guide you through the activation process.");
            nextInside.add(nextInside2.build());
            GridBuilder nextInside3 = new GridBuilder(1);
            ActionButton actionButton = new ActionButton("Activate AlveRo Java Profiler");
            // The derived font is computed once and reused for the second option button so both
            // buttons look alike.
            Font deriveFont = FontDerivation.applyStyle(actionButton.getFont(), new FontKeys().shiftLevel(3));
            actionButton.setFont(deriveFont);
            actionButton.addActionListener(event -> {
                // The mode is recorded before the host is asked to change steps, so it is already
                // readable if validation runs during that call.
                selectedMode = ActivationResult.ActivationMode.ACTIVATE;
                wizard.showStep(null);
            });
            nextInside3.add(actionButton).withTopGap(Dimens.scaled(1.0));
            SwingUtils.addButtons(nextInside3, 0, new String[]{"Choose this option if you have a license key."});
            ActionButton actionButton2 = new ActionButton("Evaluate AlveRo Java Profiler");
            actionButton2.setFont(deriveFont);
            actionButton2.addActionListener(event -> {
                selectedMode = ActivationResult.ActivationMode.EVALUATE;
                wizard.showStep(null);
            });
            nextInside3.add(actionButton2).withTopGap(Dimens.scaled(2.0));
            SwingUtils.addButtons(nextInside3, 0, new String[]{"Choose this option if you want to evaluate the software, but", "do not have a license key."});
            nextInside.add(nextInside3.build()).withTopGap(Dimens.scaled(1.0));
            nextInside.addVerticalSpacer();
            nextInside.layoutInto(this);
        }

        @Nullable
        public ActivationResult.ActivationMode getSelectedMode() {
            return selectedMode;
        }
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        ChoicePanel panel = this.panel;
        if (panel == null) throw new IllegalStateException("Method must not return null");
        return panel;
    }

    @Override
    public boolean onEnter(@NotNull ActivationResult dataHolder) {
        if (dataHolder == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Passes only the cancel action to advanceTo. Forward movement comes from the option
        // buttons, which call showStep themselves.
        wizard.advanceTo(wizard.getCancelAction());
        return false;
    }

    @Nullable
    @Override
    public String validateStep(@NotNull ActivationResult result, @NotNull Wizard.Direction dir) {
        if (result == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (dir == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // Returns a user-facing message until one of the buttons has been clicked. Once a mode
        // exists, it is written into result for the following steps and null is returned.
        ActivationResult.ActivationMode selectedMode = this.panel.getSelectedMode();
        if (selectedMode != null) {
            result.selectedMode = selectedMode;
            return null;
        }
        return "Please select what you want to do";
    }
}
