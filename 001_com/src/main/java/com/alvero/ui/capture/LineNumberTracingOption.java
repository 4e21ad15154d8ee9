/*
 * Two-choice group mapping "On" to true and "Off" to false; applyLineNumbers copies the selected
 * Boolean into setWithLineNumbers, and applyOptions only delegates to it.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.TracingOptions;

/**
 * Tracing options widget to turn on/off line-number tracing
 */
final class LineNumberTracingOption extends OptionGroup<Boolean> {
    public LineNumberTracingOption() {
        super("Line number tracing", 590);

        addOption(true, "On", "Records profiling data per source line. May increase overhead.");
        addOption(false, "Off", "Method-level profiling. Line numbers unavailable; lower overhead.");
    }

    void applyLineNumbers(@NotNull TracingOptions.Builder optionsBuilder) {
        optionsBuilder.setWithLineNumbers(getSelected());
    }

    void applyOptions(@NotNull TracingOptions.Builder optionsBuilder) { applyLineNumbers(optionsBuilder); }
}
