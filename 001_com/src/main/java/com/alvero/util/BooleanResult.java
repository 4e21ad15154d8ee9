package com.alvero.util;

import com.alvero.util2.BooleanFlag;

/** {@link BooleanFlag} under the name that the views and the IDE integration use. */
public final class BooleanResult extends BooleanFlag {
}
