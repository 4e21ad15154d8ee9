/*
 * Records, before a layout rebuild, what must survive it: the layout depth, model keys for the
 * effective root and the current node, and a visible anchor node with its distance from the bottom
 * of the visible area. Because these are model keys rather than nodes, restoreScroll can find the
 * matching new nodes after the rebuild, select the current one again and scroll so the anchor
 * keeps the same offset. ElementView.update creates it before changing the layout and calls
 * restoreScroll afterwards.
 */
package com.alvero.ae.render;

import app.hash.ObjectIntMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.TimerHolder;

import java.awt.Rectangle;

public final class ViewState<ElementType> {
    @NotNull private final ElementView<ElementType> view;

    private final int firstRow;
    @Nullable private final Object selectedKey;
    @Nullable private final Object currentKey;
    @Nullable private final Object anchorKey;
    private final int anchorOffset;
    @NotNull private final ObjectIntMap<Object> keyCounts;

    public ViewState(@NotNull ElementView<ElementType> view) {
        this.view = view;

        final FlameLayout<ElementType> layout = view.getFlameLayout();
        final ElementModel<ElementType> model = view.getModel();

        // Compared by update with the depth after the change to decide whether to revalidate.
        firstRow = layout.getDepth();
        final Object sel = layout.getEffectiveRoot().getElement();
        selectedKey = (sel != null ? model.keyOf((ElementType) sel) : null);
        final SparkNode<ElementType> current = view.getCurrentElement();
        final ElementType obj = (current != null ? current.getElementOrThrow() : null);
        currentKey = (obj != null ? model.keyOf(obj) : null);
        final Rectangle visible = view.getVisibleRect();
        final int bottom = visible.y + visible.height - 1;
        final TimerHolder<SparkNode> anchorHolder = new TimerHolder<>();
        final VisibleNodeTraverser<ElementType> nodes = new VisibleNodeTraverser<>(layout);

        // Stops at the first visited node whose top is at or above the bottom visible pixel; that
        // node becomes the anchor.
        nodes.traverse(new SparkVisitor<ElementType>() {
            @Override
            public VisitResult onElement(@NotNull SparkNode<ElementType> element) {
                if (element.getY() <= bottom) {
                    anchorHolder.set(element);
                    return VisitResult.BREAK;
                }
                return VisitResult.CONTINUE;
            }
        });

        final SparkNode anchor = anchorHolder.get();

        anchorKey = (anchor != null ? model.keyOf((ElementType) anchor.getElementOrThrow()) : null);
        // Distance from the anchor's top to just past the bottom visible pixel, or -1 without an
        // anchor. For example, a visible area with y 100 and height 200 has bottom 299; an anchor
        // at y 250 gives an offset of 50.
        anchorOffset = (anchor != null ? bottom - anchor.getY() + 1 : -1);
        keyCounts = buildKeyCounts();
    }


    @NotNull
    private ObjectIntMap<Object> buildKeyCounts() {
        // Maps the key of each visited node to its colour index, starting with a capacity of 1024.
        final ObjectIntMap<Object> keyCounts = new ObjectIntMap<>(1024);
        final ElementModel<ElementType> model = view.getModel();
        VisibleNodeTraverser<ElementType> nodes = new VisibleNodeTraverser<>(view.getFlameLayout());

        nodes.traverse(new SparkVisitor<ElementType>() {
            @Override
            public VisitResult onElement(@NotNull SparkNode<ElementType> element) {
                keyCounts.put(model.keyOf(element.getElementOrThrow()), element.getColorIdx());
                return VisitResult.CONTINUE;
            }
        });
        return keyCounts;
    }

    public final int getFirstRow() {
        return firstRow;
    }

    @Nullable
    public final Object getSelectedKey() {
        return selectedKey;
    }

    @Nullable
    public final Object getAnchorKey() {
        return anchorKey;
    }

    public final int getAnchorOffset() {
        return anchorOffset;
    }

    @NotNull
    public final ObjectIntMap<Object> getKeyCounts() {
        return keyCounts;
    }

    /**
     * Finds the current node again by key, and clears it when the key no longer matches a node. It
     * scrolls so the anchor is the same distance from the bottom edge as before, never scrolling
     * above 0. Continuing the example, an anchor now at y 400 gives top 250, so the bottom visible
     * pixel is 449, still 50 pixels below the anchor's top. Hover is then recomputed from the
     * mouse position, which Swing gives as null when the pointer is not over the view.
     */
    public final void restoreScroll() {
        final FlameLayout layout = view.getFlameLayout();

        if (currentKey != null) {
            final SparkNode current = layout.findNodeByKey(currentKey);

            view.setCurrentElement(current);
        }

        final SparkNode anchor = layout.findNodeByKey(anchorKey);

        if (anchor != null) {
            final Rectangle bounds = view.getVisibleRect();
            final int top = Math.max(0, anchor.getY() + anchorOffset - 1 - bounds.height + 1);

            view.scrollRectToVisible(new Rectangle(0, top, view.getWidth(), bounds.height));
        }
        view.updateHover(view.getMousePosition());
    }
}
