package com.alvero.ae.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;

/**
 * A page of the launch wizard under the hook names its pages use: applyTarget (or loadOptions) is
 * isSkipped, validateTarget(target, direction) (or validateOptions) is validate, and
 * validateTarget(target, nextStep) is isNextStep.
 */
interface LaunchStep extends WizardStep<LaunchTarget> {
  /**
   * Delegating to loadOptions lets a page override either name. With neither overridden, the page
   * is never skipped.
   */
  default boolean applyTarget(@NotNull LaunchTarget target) { return loadOptions(target); }

  default boolean loadOptions(@NotNull LaunchTarget target) { return false; }

  /**
   * With neither validateTarget nor validateOptions overridden, validation returns null.
   */
  default @Nullable String validateTarget(@NotNull LaunchTarget target, @NotNull Wizard.Direction direction) { return validateOptions(target, direction); }

  default @Nullable String validateOptions(@NotNull LaunchTarget target, @NotNull Wizard.Direction direction) { return null; }

  /**
   * The only abstract method, so every page must decide this itself. It is told apart from the
   * validation overload only by its second parameter type.
   */
  boolean validateTarget(@NotNull LaunchTarget target, @NotNull WizardStep<LaunchTarget> nextStep);

  @Override
  default boolean isSkipped(@NotNull LaunchTarget target) { return applyTarget(target); }

  @Override
  default @Nullable String validate(@NotNull LaunchTarget target, @NotNull Wizard.Direction direction) { return validateTarget(target, direction); }

  @Override
  default boolean isNextStep(@NotNull LaunchTarget target, @NotNull WizardStep<LaunchTarget> nextStep) { return validateTarget(target, nextStep); }
}
