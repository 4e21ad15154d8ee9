/*
 * Base for views that format an ObjectSample; the no-argument constructor passes false for
 * lowImpact.
 */
package com.alvero.ui;

import com.alvero.ak.arrayview.ObjectSample;

public abstract class AbstractHeapNodeView extends FormattedValue<ObjectSample> {

    protected AbstractHeapNodeView() {
        this(false);
    }

    protected AbstractHeapNodeView(boolean lowImpact) {
        super(lowImpact);
    }
}
