package com.alvero.util;

import app.hash.Visitor;

import java.util.function.Consumer;

/**
 * Visitor that processes every element and never stops the traversal early.
 */
public abstract class AbstractVisitor<T> implements Visitor<T>, Consumer<T> {
    /**
     * Called once per element; any exception thrown here ends the traversal, since execute has no
     * other way to stop.
     */
    protected void process(T t) {
        visit(t);
    }

    /** {@link #process} under the name most subclasses override; one of the two must be. */
    protected void visit(T t) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither process nor visit");
    }

    @Override
    public boolean execute(T each) {
        process(each);
        return true;
    }

    /** The same visit, for the maps whose forEach takes a Consumer. */
    @Override
    public void accept(T each) {
        process(each);
    }
}
