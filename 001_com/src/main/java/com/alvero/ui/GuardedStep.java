/*
 * Marks the last step of a wizard: isNextStep always returns false, so no step follows it, and
 * getBlockReason returns a message that stops finishing, or null to allow it.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GuardedStep<DataHolder> implements WizardStep<DataHolder> {

    @Nullable
    public abstract String getBlockReason(@NotNull DataHolder dataHolder);

    @Override
    public final boolean isNextStep(@NotNull DataHolder dataHolder, @NotNull WizardStep<DataHolder> currentStep) {
        return false;
    }

}
