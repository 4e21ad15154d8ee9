/*
 * Offers a sampling interval that can be entered in bytes, kibibytes or mebibytes, and passes it
 * through consumeBytes to the interval setter of the allocation profiling options builder.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.AllocationProfilingOptions;

final class AllocationIntervalOption extends UnitSelector {
  private static final @NotNull String description =
      "The profiler maintains a per-thread counter of allocated memory.\n"
          + "When the counter exceeds the interval, the allocation is recorded.\n"
          + "Larger intervals reduce overhead but capture fewer allocations.\n";

  public AllocationIntervalOption() {
    super("Sampling interval", MemoryUnit.BYTE, MemoryUnit.KIBIBYTE, MemoryUnit.MEBIBYTE);
    setDescription(description);
  }

  void applyTo(final AllocationProfilingOptions.@NotNull Builder builder) {
    consumeBytes(builder::setIntervalBytes);
  }
}
