package com.alvero.util;

import app.hash.Visitor;

/**
 * Visitor that processes every element and never stops the traversal early.
 */
public abstract class AbstractVisitor<T> implements Visitor<T> {
    /**
     * Called once per element; any exception thrown here ends the traversal, since execute has no
     * other way to stop.
     */
    protected abstract void process(T t);

    @Override
    public boolean execute(T each) {
        process(each);
        return true;
    }
}
