/*
 * Describes one series: the attribute key it reads, a multiplier for raw readings, a label, and
 * its slot position in each Sample. Two name values get special treatment. The CPU and memory
 * names are summable when merged, have fixed display labels and map to percent and byte units. Any
 * other name falls back to format for display and has no unit.
 */
package com.alvero.youmonitor.timeseries;

import com.alvero.graph.data.options.ValueUnit;
import com.alvero.support.UnexpectedValueException;

import org.jetbrains.annotations.NotNull;

public class Column {

    /**
     * Attribute key that TimeSeriesBuilder looks up for each reading; columns created inside
     * ReportEntry have an empty key.
     */
    @NotNull public final String key;
    @NotNull public final String name;
    @NotNull public final String format;
    public final long scale;
    /**
     * Position of this column's value in every Sample of the same series.
     */
    public final int index;

    public Column(@NotNull String key, @NotNull String name, @NotNull String format, long scale, int index) {
        this.key = key;
        this.name = name;
        this.format = format;
        this.scale = scale;
        this.index = index;
    }

    public boolean isCpu() {
        return name.equals("com.alvero.cpu");
    }

    public boolean isMemory() {
        return name.equals("com.alvero.memory");
    }

    @NotNull
    String getDisplayName() {
        switch (name) {
            case "com.alvero.memory":
                return "All process memory";
            case "com.alvero.cpu":
                return "All process CPU";
            default:
                // For columns registered by ReportEntry, format holds the label passed to
                // registerColumn, so that label is shown here.
                return format;
        }
    }

    boolean isSummable() {
        // True for the memory and CPU names; ReportEntry.merge adds such values across entries
        // instead of replacing them.
        return name.equals("com.alvero.memory") || isCpu();
    }

    @NotNull
    public ValueUnit getUnit() {
        if (isCpu()) return ValueUnit.PERCENT;
        if (isMemory()) return ValueUnit.BYTE;
        // Only CPU and memory columns have a unit; any other name throws.
        throw new UnexpectedValueException(name);
    }
}
