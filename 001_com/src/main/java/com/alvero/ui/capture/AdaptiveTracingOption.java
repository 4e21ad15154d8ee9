/*
 * Offers an On/Off choice for the adaptive flag of tracing options, which samples into a
 * TracingOptions builder through applyOptions.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.TracingOptions;

import java.util.Optional;

final class AdaptiveTracingOption extends OptionGroup<Optional<Boolean>> {

  public AdaptiveTracingOption() {
    super(
        "Adaptive tracing",
        590);

    addOption(
        Optional.of(true),
        "On",
        "Dynamically adjusts tracing to reduce overhead by excluding expensive methods.");
    addOption(
        Optional.of(false),
        "Off",
        "Trace all methods. This may add overhead.");
  }

  void applyOptions(@NotNull TracingOptions.Builder optionsBuilder) {
    // With no selection the Optional is empty and the builder's adaptive field is left as it was.
    getSelected().ifPresent(optionsBuilder::setAdaptive);
  }
}
