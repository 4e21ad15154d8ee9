package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.AllocationProfilingOptions;

/**
 * The heap sampling interval: on average, one allocation is recorded per this many bytes
 * allocated. Left empty, the action's default applies.
 */
final class HeapSamplingIntervalOption extends UnitSelector {
  HeapSamplingIntervalOption() {
    super("Sampling interval", MemoryUnit.BYTE, MemoryUnit.KIBIBYTE, MemoryUnit.MEBIBYTE);
    // Kibibytes are preselected, and consumeBytes still reports the value in bytes.
    setUnit(MemoryUnit.KIBIBYTE);
  }

  /**
   * The builder field is an int of bytes; a larger value fails rather than wrapping around.
   */
  void applyTo(final AllocationProfilingOptions.@NotNull Builder builder) {
    // For example, 128 KiB gives 131072 bytes, the action's default; 2 GiB and more exceed the int
    // range and fail.
    consumeBytes(bytes -> builder.setHeapSamplingInterval(Math.toIntExact(bytes)));
  }
}
