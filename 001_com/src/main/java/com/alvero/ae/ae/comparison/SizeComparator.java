/*
 * Orders object rows by their minValue field through Utils.compareLong, with compare delegating to
 * compareSize.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;
import com.alvero.support.Utils;

public final class SizeComparator implements RowComparator {

    public int compareSize(ObjectRow v1, ObjectRow v2) {
        return Utils.compareLong(v1.minValue, v2.minValue);
    }

    @Override
    public int compare(ObjectRow o, ObjectRow o1) {
        return compareSize(o, o1);
    }
}
