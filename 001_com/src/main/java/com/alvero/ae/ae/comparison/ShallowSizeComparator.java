/*
 * Orders rows by their maxValue field, which ShallowSizeColumn shows as shallow size, compared as
 * longs through Utils.compareLong.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.support.Utils;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;

public final class ShallowSizeComparator implements RowComparator {
    @Override
    public int compare(final ObjectRow a, final ObjectRow b) {
        return Utils.compareLong(a.maxValue, b.maxValue);
    }
}
