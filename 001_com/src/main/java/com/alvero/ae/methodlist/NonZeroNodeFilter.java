/*
 * Filters tree rows, keeping those with at least one nonzero metric value. Rows that are not
 * CallEntry always pass, and the system property yjp.accept.all set to true makes every row pass.
 */
package com.alvero.ae.methodlist;

import com.alvero.ae.tree.ElementFilter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.Metric;
import com.alvero.support.SystemProperties;

public final class NonZeroNodeFilter implements ElementFilter {

    /**
     * Read once, when the class is initialized.
     */
    private static final boolean acceptAll =
            SystemProperties.getBooleanProperty("yjp.accept.all", false);

    @NotNull
    private final Metric[] filters;

    public NonZeroNodeFilter(@NotNull Metric[] filters) {
        this.filters = Preconditions2.checkNoNullElements(filters);
    }

    public boolean matches(@NotNull Row node) {
        return acceptAll || hasNonZeroValue(node, filters);
    }

    public static boolean hasNonZeroValue(@NotNull Row entry, @NotNull Metric[] filters) {
        if (!(entry instanceof CallEntry)) {
            return true;
        }
        long[] values = ((CallEntry) entry).values;
        // The entry must hold exactly one value per metric; apart from this length check, the
        // metrics are not used.
        Preconditions2.requireEqual(values.length, filters.length);
        for (long value : values) {
            if (Math.abs(value) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(@NotNull Object value) {
        return matches(((Row) value));
    }
}
