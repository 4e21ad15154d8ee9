/*
 * Common base for all JUnit events; its package-private constructor limits subclasses to this
 * package.
 */
package com.alvero.youmonitor.junit;

import com.alvero.youmonitor.Event;

public abstract class JUnitItem extends Event {
    JUnitItem(long localId) {
        super(localId);
    }
}
