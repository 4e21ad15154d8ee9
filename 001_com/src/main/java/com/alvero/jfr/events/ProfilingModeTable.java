package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.ProfilingModeTableProto;

/**
 * What the CPU and allocation recorders see of the reading state: they merge their profiling
 * modes into the session, and the allocation recorder maps allocated class names to the method
 * ids of their constructor frames.
 */
final class ProfilingModeTable {
  @NotNull private final EventProcessor processor;

  ProfilingModeTable(@NotNull EventProcessor processor) {
    this.processor = processor;
  }

  void addModes(@NotNull ProfilingModeTableProto.Builder modes) {
    // Modes go through the processor, which also takes the exception recorder's mode.
    processor.updateModeTable(modes);
  }

  @NotNull
  MethodTable getMethodMapper() {
    // The processor's method table, the same one the exception recorder uses for line nodes.
    return processor.getMethods();
  }
}
