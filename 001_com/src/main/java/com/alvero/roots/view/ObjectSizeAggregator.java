/*
 * Value-bar measure that sets one size per tree item. References and indexed descriptions get the
 * heap object size, ObjectGroup nodes get their stored total, and primitive values get the type
 * table's size for their signature.
 */
package com.alvero.roots.view;

import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.IndexedDescription;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.inspect.AbstractNode;
import com.alvero.ui.ValueBar;

final class ObjectSizeAggregator extends ValueBar {
    private final Heap graph;
    private final boolean shallow;

    ObjectSizeAggregator(Heap graph, boolean shallow) {
        this.graph = graph;
        this.shallow = shallow;
    }

    protected void accumulateRetained(@NotNull HeapItem value) {
        if (value instanceof FieldRef) {
            FieldRef ref = (FieldRef) value;
            // In shallow mode the size is that of the object the reference points to; otherwise it
            // is that of the referring object.
            int objectIndex = shallow ? OutgoingRefsExplorer.getReferenceIndex(ref, graph) : ref.getReferrerIndex();
            setValue(graph.getObjectSize(objectIndex));
        } else if (value instanceof IndexedDescription) {
            IndexedDescription fd = (IndexedDescription) value;
            // Indexed descriptions are expected only in shallow mode, and the precondition
            // enforces this.
            Preconditions2.requireTrue(shallow);
            setValue(graph.getObjectSize(fd.getIndex()));
        } else if (value instanceof AbstractNode) {
            long extraSize = (value instanceof ObjectGroup) ? ((ObjectGroup) value).getTotalSize() : 0L;
            // Other nodes, and groups whose total is zero, leave the value unset.
            if (extraSize > 0L) {
                setValue(extraSize);
            }
        } else if (value instanceof FormattedValue) {
            setValue(graph.getTypeSignatures().getSizeBySignature(((FormattedValue) value).getSignature()));
        }
    }

    @Override
    protected void accumulate(@NotNull Object value) {
        accumulateRetained((HeapItem) value);
    }
}
