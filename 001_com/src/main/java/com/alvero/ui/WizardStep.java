/*
 * Contract for one wizard page. It supplies its component, can be skipped for the current data,
 * validates in a given direction by returning an error message or null, and decides which step
 * follows it.
 */
package com.alvero.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WizardStep<DataType> {

    /**
     * Returning this from validate or getBlockReason blocks the move without showing any dialog.
     */
    @NotNull String CANCEL_REASON = "CANCELED_BY_USER";

    @NotNull JComponent getComponent();

    @NotNull
    default JComponent createLabel(@NotNull String text) {
        StateLabel label = new StateLabel();
        label.setFont(FontDerivation.getHintFont());
        label.append(text, Style.MUTED_TEXT);
        return label;
    }

    boolean isSkipped(@NotNull DataType dataHolder);

    @Nullable String validate(@NotNull DataType data, Wizard.@NotNull Direction direction);

    default void onEnter(@NotNull DataType dataHolder) {}

    boolean isNextStep(@NotNull DataType dataHolder, @NotNull WizardStep<DataType> currentStep);
}
