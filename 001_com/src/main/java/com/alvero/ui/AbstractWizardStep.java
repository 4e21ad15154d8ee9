package com.alvero.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A terminal wizard step ({@link GuardedStep}) under the names its subclasses use: isSkippable is
 * isSkipped, checkTransition is the step's validate(data, direction), and validate(data) is the
 * block reason checked on Finish. Some steps use the second names (loadOptions/prepare,
 * validateOptions, generateFile/complete).
 */
public abstract class AbstractWizardStep<DataType> extends GuardedStep<DataType> {

    /**
     * Each method in these chains calls the next, so overriding one link bypasses every later
     * link.
     */
    public boolean isSkippable(@NotNull DataType data) { return loadOptions(data); }

    public boolean loadOptions(@NotNull DataType data) { return prepare(data); }

    /**
     * End of the isSkipped chain. By default the step is never skipped.
     */
    public boolean prepare(@NotNull DataType data) { return false; }

    public @Nullable String checkTransition(@NotNull DataType data, @NotNull Wizard.Direction direction) { return validateOptions(data, direction); }

    /**
     * End of the validate(data, direction) chain. By default it returns null for either direction.
     */
    public @Nullable String validateOptions(@NotNull DataType data, @NotNull Wizard.Direction direction) { return null; }

    public @Nullable String validate(@NotNull DataType data) { return generateFile(data); }

    public @Nullable String generateFile(@NotNull DataType data) { return complete(data); }

    /**
     * End of the getBlockReason chain. By default it returns null.
     */
    public @Nullable String complete(@NotNull DataType data) { return null; }

    @Override
    public final boolean isSkipped(@NotNull DataType data) {
        // Final, so subclasses change skipping only through the chain starting at isSkippable.
        return isSkippable(data);
    }

    @Override
    public @Nullable String validate(@NotNull DataType data, @NotNull Wizard.Direction direction) {
        return checkTransition(data, direction);
    }

    /**
     * Final, so subclasses change the Finish check only through validate(data) and the methods it
     * calls.
     */
    @Override
    public final @Nullable String getBlockReason(@NotNull DataType data) {
        return validate(data);
    }
}
