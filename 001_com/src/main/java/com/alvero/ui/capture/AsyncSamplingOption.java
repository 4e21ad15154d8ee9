/*
 * Offers a three-way choice for asynchronous sampling: Auto, On or Off. The choice becomes an
 * optional flag on the sampling options builder.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.SamplingOptions;

import java.util.Optional;

final class AsyncSamplingOption extends OptionGroup<Optional<Boolean>> {

  public AsyncSamplingOption() {
    super("Asynchronous sampling", 590);
    addOption(
        Optional.empty(),
        "Auto",
        "Use asynchronous sampling if supported by the JVM.");
    addOption(
        Optional.of(true),
        "On",
        "Always use asynchronous sampling.");
    addOption(
        Optional.of(false),
        "Off",
        "Disable asynchronous sampling.");
  }

  void applyTo(final SamplingOptions.@NotNull Builder builder) {
    // Auto is stored as an empty Optional, so nothing is set and the builder keeps what it already
    // held; only On and Off write the flag.
    getSelectedValue()
        .ifPresent(builder::setAsyncSampling);
  }
}
