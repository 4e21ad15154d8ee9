/*
 * Base for inspection tree nodes. Each node holds a rich-text source, which both getLabel and
 * getSource return, and an optional tag. Subclasses report how many children there are and hand
 * back each child as a HeapItem.
 */
package com.alvero.ae.inspect;

import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.RichText;

public abstract class AbstractNode implements HeapItem {
    @NotNull
    private final RichText source;

    @Nullable2
    private final Object tag;

    protected AbstractNode(@Nullable2 Object tag, @NotNull RichText source) {
        this.tag = tag;
        this.source = source;
    }

    /**
     * Returns the same object as getSource, so the label and the source text are always the same.
     */
    @NotNull
    public final RichText getLabel() { return getSource(); }

    @NotNull
    public final RichText getSource() {
        RichText s = source;
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    @Nullable2
    public final Object getTag() {
        return tag;
    }

    public abstract int getChildCount();

    @NotNull
    public abstract HeapItem getChild(int index);
}
