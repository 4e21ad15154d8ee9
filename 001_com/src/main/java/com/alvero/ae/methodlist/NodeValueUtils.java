/*
 * Tells whether any of the given metrics has a nonzero value at the index. The value comes from
 * getSampleValue when the node is null and from getThreadValue otherwise; an empty metric array
 * gives false.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ThreadInfo;

public class NodeValueUtils {

    public static boolean hasNonZeroAt(@Nullable ThreadInfo node, int index, @NotNull Metric[] filters) {
        for (Metric metric : filters) {
            long value = node == null ? metric.getSampleValue(index) : metric.getThreadValue(node, index);
            if (Math.abs(value) != 0) {
                return true;
            }
        }
        return false;
    }
}
