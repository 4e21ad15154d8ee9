package com.alvero.ui;

import com.alvero.ae.inspect.ObjectRow;

/**
 * Renderer for object rows; the reversed flag is passed to ValueBar unchanged.
 */
public abstract class SimpleRenderer extends ValueBar<ObjectRow> {

    protected SimpleRenderer(boolean reversed) {
        super(reversed);
    }

    /**
     * Defaults to forward, non-reversed order.
     */
    protected SimpleRenderer() {
        this(false);
    }
}
