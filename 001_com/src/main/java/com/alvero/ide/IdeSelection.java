/*
 * Carries the step the wizard selected; IdeIntegrationPanel hands a null step to Checks.fail.
 */
package com.alvero.ide;

import org.jetbrains.annotations.Nullable;

final class IdeSelection {
  @Nullable
  Accumulator<?> step;
}
