/*
 * Serves a fixed array of children to the inspection tree. The array is checked once for null
 * elements when the node is built, so getChild can index straight into it.
 */
package com.alvero.ae.inspect;

import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.RichText;

/*
 * A node whose children are given up front as an array.
 */
public class ArrayNode extends AbstractNode {
    private final HeapItem[] children;

    public ArrayNode(@Nullable2 Object tag, @NotNull HeapItem[] children, @NotNull RichText source) {
        super(tag, source);
        this.children = Preconditions2.checkNoNullElements(children);
    }

    @Override
    public final int getChildCount() {
        return children.length;
    }

    @Override
    @NotNull
    public final HeapItem getChild(int index) {
        // An index outside 0 to getChildCount() - 1 throws ArrayIndexOutOfBoundsException from
        // this array access.
        HeapItem child = children[index];
        if (child == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return child;
    }
}
