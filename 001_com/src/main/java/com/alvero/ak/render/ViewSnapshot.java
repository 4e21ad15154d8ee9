/*
 * Records, before the SparkTree is rebuilt, the layout depth, the zoom root and focused element as
 * model keys, the first element above the viewport bottom with its distance to that bottom, and a
 * key-to-color-index map of visited elements. Slot.applyUpdate creates it first and calls
 * restoreScroll after the rebuild, which finds elements again by key so focus and scroll survive
 * new Spark objects.
 */
package com.alvero.ak.render;

import app.hash.ObjectIndexMap;
import com.alvero.util2.FileFilterSelection;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewSnapshot<ElementType> {
    @NotNull private final Slot<ElementType> view;
    private final int layoutVersion;
    @Nullable private final Object selectedKey;
    @Nullable private final Object focusKey;
    @Nullable private final Object topKey;
    private final int topOffset;
    @NotNull private final ObjectIndexMap<Object> keyIndex;

    public ViewSnapshot(@NotNull Slot<ElementType> view) {
        this.view = view;

        SparkTree<ElementType> layout = view.getLayout();
        SparkProvider<ElementType> model = view.getModel();

        // Slot compares this value with the depth after the update to decide whether to
        // revalidate.
        layoutVersion = layout.getDepth();
        ElementType zoomElement = layout.getZoomRoot().getElement();
        selectedKey = zoomElement != null ? model.toKey(zoomElement) : null;
        Spark<ElementType> spark = view.getFocusElement();
        ElementType focusElement = spark != null ? spark.requireElement() : null;
        focusKey = focusElement != null ? model.toKey(focusElement) : null;

        Rectangle viewport = view.getVisibleRect();
        int maxY = viewport.y + viewport.height - 1;

        FileFilterSelection<Spark<ElementType>> selection = new FileFilterSelection<>();
        VisibleTraverser<ElementType> traverser = new VisibleTraverser<>(layout);

        // remember the first element whose top lies above the bottom edge of the viewport
        traverser.traverse(element -> {
            if (element.getPosY() <= maxY) {
                selection.set(element);
                return VisitResult.BREAK;
            } else {
                return VisitResult.CONTINUE;
            }
        });

        Spark<ElementType> top = selection.get();
        topKey = top != null ? model.toKey(top.requireElement()) : null;
        // Distance from the element's top to the viewport bottom, inclusive; viewport y 100 and
        // height 200 give maxY 299, and an element at y 280 gives 20. It stays -1 when no element
        // was found.
        topOffset = top != null ? maxY - top.getPosY() + 1 : -1;
        keyIndex = buildKeyIndex();
    }

    private @NotNull ObjectIndexMap<Object> buildKeyIndex() {
        // Stores each visited element's color index under its model key.
        ObjectIndexMap<Object> map = new ObjectIndexMap<>(1024);
        SparkProvider<ElementType> model = view.getModel();
        VisibleTraverser<ElementType> traverser = new VisibleTraverser<>(view.getLayout());

        traverser.traverse(element -> {
            map.put(model.toKey(element.requireElement()), element.getColorIdx());
            return VisitResult.CONTINUE;
        });

        return map;
    }

    public final int getLayoutVersion() { return layoutVersion; }

    public final @Nullable Object getSelectedKey() { return selectedKey; }

    public final @Nullable Object getTopKey() { return topKey; }

    public final int getTopOffset() { return topOffset; }

    public final @NotNull ObjectIndexMap<Object> getKeyIndex() {
        return keyIndex;
    }

    public final void restoreScroll() {
        SparkTree<ElementType> layout = view.getLayout();

        if (focusKey != null) {
            // If the focused element is gone, the lookup result is still applied, which can clear
            // focus.
            Spark<ElementType> element = layout.findNodeByKey(focusKey);
            view.setFocusElement(element);
        }

        Spark<ElementType> topElement = layout.findNodeByKey(topKey);

        if (topElement != null) {
            Rectangle viewport = view.getVisibleRect();
            int i = topElement.getPosY() + topOffset;
            int y = Math.max(0, i - 1 - viewport.height + 1);
            Rectangle r = new Rectangle(0, y, view.getWidth(), viewport.height);

            view.scrollRectToVisible(r);
        }

        // Recomputes hover, selection and tooltip from the current mouse position, since
        // applyUpdate cleared hover before this call.
        view.updateHover(view.getMousePosition());
    }
}
