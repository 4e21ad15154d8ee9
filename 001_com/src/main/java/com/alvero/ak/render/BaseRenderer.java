/*
 * Renders one node into this Row, which is reused: render clears it, copies the node's selected
 * flag and index, then lets the subclass fill content through renderContent and returns the same
 * instance each time. Each styled append is adjusted to the selection state. Hyperlink clicks
 * reach the Forwarder, which casts its untyped arguments and passes them to onHyperlink, empty
 * unless overridden.
 */
package com.alvero.ak.render;

import com.alvero.ui.HyperlinkHandler;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Row;
import com.alvero.ui.RowHyperlinkHandler;
import com.alvero.ui.Style;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class BaseRenderer<ElementType> extends Row implements SparkRenderer<ElementType> {

    @NotNull
    private final Forwarder forwarder = new Forwarder(this);

    @Override
    @NotNull
    public final JComponent render(@NotNull NodeState<? extends ElementType> node) {
        // Clears text left from the previous node, since one row instance serves every call.
        reset();

        // Must precede renderContent, because append styles text by this flag.
        this.selected = node.selected;

        this.index = node.index;

        renderContent(node);

        return this;
    }


    @NotNull
    @Override
    public HyperlinkHandler<Slot<?>, ElementType> getMapping() {
        return forwarder;
    }

    // Specific API

    protected abstract void renderContent(@NotNull NodeState<? extends ElementType> node);

    protected void onHyperlink(@NotNull Slot<?> fromSlot, @NotNull ElementType element, int hyperlinkIndex) {

    }

    @Override
    @NotNull
    public final IconTarget append(@NotNull String value, @NotNull Style style) {
        super.append(value, style.forSelected(selected));

        return this;
    }

    // Implementation


    private class Forwarder extends RowHyperlinkHandler {

        private Forwarder(@NotNull Row row) {
            super(row);
        }

        public void forward(@NotNull Slot<?> fromSlot, @NotNull ElementType element, int hyperlinkIndex) {
            onHyperlink(fromSlot, element, hyperlinkIndex);
        }

        @Override
        public void dispatch(@NotNull Object fromSlot, @NotNull Object element, int hyperlinkIndex) {
            forward((Slot<?>) fromSlot, (ElementType) element, hyperlinkIndex);
        }
    }
}
