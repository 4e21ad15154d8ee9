package com.alvero.ui;

/**
 * Renderer for rows of type T (object rows in most views); the reversed flag is passed to ValueBar unchanged.
 */
public abstract class SimpleRenderer<T> extends ValueBar<T> {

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
