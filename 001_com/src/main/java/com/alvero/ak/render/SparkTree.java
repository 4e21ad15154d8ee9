/*
 * Builds a positioned tree of Spark nodes from a SparkProvider and maps weights to pixels. layout
 * is the entry point: it rebuilds the node tree, pruning children too light to fill a pixel, and
 * picks the zoom root from the view's selected key. It then assigns colour indexes, horizontal
 * positions and vertical positions before notifying each LayoutListener. weightToPx and minWeight,
 * set by updateWeights from the width and the zoom root's weight, are shared by building and
 * horizontal layout. Without a positive width, only the root is built and no horizontal layout
 * happens.
 */
package com.alvero.ak.render;

import app.hash.ObjectIndexMap;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;
import com.alvero.util2.FileFilterSelection;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.executor.ConditionWaiter;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SparkTree<ElementType> {
    @NotNull private final SparkProvider<ElementType> model;

    /**
     * Replaced by each rebuild; its element is null and stands for the model's top level.
     */
    @NotNull private Spark<ElementType> root;
    /**
     * Null means the whole tree is shown, and getZoomRoot then falls back to root.
     */
    @Nullable private Spark<ElementType> zoomRoot;

    @NotNull private final ArrayList<LayoutListener> listeners = new ArrayList<>(2);

    @NotNull private final ColorPalette palette = new ColorPalette();

    /**
     * Deepest level reached by the last buildNode pass, where the root is level 0.
     */
    private int depth;
    private int rowHeight;
    private int width = 0;

    /**
     * Pixels per unit of weight; it is 0 when the width or the total weight is 0.
     */
    private double weightToPx;
    /**
     * Lightest weight a child may have and still be built, which is the weight that maps to one
     * pixel; Double.MAX_VALUE prunes every child.
     */
    private double minWeight = Double.MAX_VALUE;

    @NotNull private IconAlignment alignment = IconAlignment.LEFT;

    public SparkTree(@NotNull SparkProvider<ElementType> model) {
        this.model = model;
        this.root = new Spark<>();

        this.zoomRoot = null;

        setRowHeight(20);
    }

    public final @NotNull Spark<ElementType> getRoot() {
        return root;
    }

    /**
     * Matches by reference rather than equals and stops at the first hit found by TreeTraverser; a
     * null element yields the root.
     */
    public final @Nullable Spark<ElementType> findNode(@Nullable ElementType element) {
        if (element == null) {
            return root;
        }
        TreeTraverser<ElementType, Spark<ElementType>> traverser = new TreeTraverser<>(this);
        FileFilterSelection<Spark<ElementType>> out = new FileFilterSelection<>();

        traverser.traverse(node -> {
            if (node.getElement() == element) {
                out.set(node);
                return VisitResult.BREAK;
            }
            return VisitResult.CONTINUE;
        });

        return out.get();
    }

    public final @NotNull Spark<ElementType> requireNode(@Nullable ElementType element) {
        Spark<ElementType> node = findNode(element);
        if(node == null) {
            Checks.fail();
        }
        return node;
    }

    /**
     * Compares each node's model key with the given one through Objects.equals, so elements
     * rebuilt as new objects can still be found; a null key yields the root.
     */
    public final @Nullable Spark<ElementType> findNodeByKey(@Nullable Object key) {
        if (key == null) {
            return root;
        }
        TreeTraverser<ElementType, Spark<ElementType>> traverser = new TreeTraverser<>(this);
        FileFilterSelection<Spark<ElementType>> out = new FileFilterSelection<>();

        traverser.traverse(node -> {
            ElementType element = node.getElement();
            Object k1 = element != null ? this.model.toKey(element) : null;
            if (Objects.equals(k1, key)) {
                out.set(node);
                return VisitResult.BREAK;
            }
            return VisitResult.CONTINUE;
        });

        return out.get();
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = Math.max(width, 0);
    }

    /**
     * updateWeights must run first because buildNode reads minWeight to decide which children to
     * drop.
     */
    private void rebuild() {
        updateWeights();
        depth = 0;
        root = buildNode(null, null, 0);
    }

    public final void layout(@NotNull ViewSnapshot view) {
        // The weights here come from the zoom root left by the previous layout, or from the root
        // on the first call.
        rebuild();

        // If the selected key is not in the new tree, the zoom is cleared and the tree is rebuilt
        // so that weights scale to the full root.
        Spark<ElementType> node = findNodeByKey(view.getSelectedKey());
        if (node != null) {
            this.zoomRoot = node;
        } else {
            this.zoomRoot = null;
            rebuild();
        }

        // Colours, x positions and y positions come from three tasks, and the join waits for them
        // before listeners hear of the change.
        ConditionWaiter.runAll(List.of(
            () -> assignColors(view.getKeyIndex()),
            this::layoutTree,
            this::layoutRoot
        )).join();

        notifyListeners();
    }

    public final int getDepth() {
        return depth;
    }

    public final int getLevelCount() {
        // Adds the height of the zoom subtree to the number of ancestors above it, less one for
        // the root row. For example, a zoom root with two ancestors and a subtree three rows tall
        // gives 3 + 2 - 1 = 4.
        Spark<ElementType> zoomRoot = getZoomRoot();
        return heightOf(zoomRoot) + depthOf(zoomRoot.getParent()) - 1;
    }

    private int heightOf(@NotNull Spark<ElementType> node) {
        ArrayList<Spark<ElementType>> children = node.getChildren();
        int h = 0;
        for (int i = 0, size = children.size() ; i < size; i++) {
            h = Math.max(h, heightOf(children.get(i)));
        }
        return h + 1;
    }

    private int depthOf(@Nullable Spark<ElementType> node) {
        return node != null ? 1 + depthOf(node.getParent()) : 0;
    }

    public final int getPixelWidth() {
        // The icon size is added as a header only when the tree has at least one level below the
        // root.
        int headerHeight = depth > 0 ? Theme.iconBaseTheme.iconSize : 0;
        return getDepth() * rowHeight + headerHeight;
    }

    public final int getPixelHeight() {
        int headerHeight = depth > 0 ? Theme.iconBaseTheme.iconSize : 0;
        return getLevelCount() * rowHeight + headerHeight;
    }

    /**
     * Wraps each model element recursively and keeps a child only if its weight is at least
     * minWeight, so every built node is at least one pixel wide. For example, a total weight of
     * 1000 over 200 px gives a minWeight of 5, so a child of weight 4 is dropped together with its
     * whole subtree.
     */
    private Spark<ElementType> buildNode(@Nullable ElementType element, @Nullable Spark<ElementType> parent, int depth) {
        this.depth = Math.max(this.depth, depth);

        ArrayList<? extends ElementType> children = this.model.getChildren(element);
        int size = children.size();

        ArrayList<Spark<ElementType>> flameChildren = new ArrayList<>(size);
        Spark<ElementType> me = new Spark<>(element, parent, flameChildren);

        for (int i = 0; i < size; i++) {
            ElementType child = children.get(i);
            if (this.minWeight <= this.model.getWeight(child)) {
                flameChildren.add(buildNode(child, me, depth + 1));
            }
        }

        return me;
    }

    public final void addListener(@NotNull LayoutListener listener) {
        if (listeners.contains(listener)) {
            Checks.fail();
        }
        listeners.add(listener);
    }

    public final void removeListener(@NotNull LayoutListener listener) {
        if (!listeners.remove(listener)) {
            Checks.fail();
        }
    }

    private void notifyListeners() {
        for (LayoutListener listener : listeners) {
            listener.onLayoutChanged();
        }
    }

    public final int getRowHeight() {
        return rowHeight;
    }

    public final int getNodeHeight() {
        return getRowHeight();
    }

    public final void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * The root has no element, so its weight is the sum of the model's top-level weights,
     * including any children pruned from the built tree.
     */
    public final long getNodeWeight(@NotNull Spark<ElementType> node) {
        ElementType nodeElement = node.getElement();
        if (nodeElement != null) {
            return this.model.getWeight(nodeElement);
        }

        long weight = 0;
        ArrayList<? extends ElementType> children = this.model.getChildren(null);
        for (int i = 0, size = children.size(); i < size; i++) {
            weight += this.model.getWeight(children.get(i));
        }

        return weight;
    }

    /**
     * Adds the other children of the node's parent; the root has no siblings and adds nothing.
     */
    final void collectSiblings(@NotNull Spark<ElementType> node, @NotNull ArrayList<Spark<ElementType>> to) {
        Spark<ElementType> parent = node.getParent();
        if (parent == null) {
            return;
        }

        ArrayList<Spark<ElementType>> siblings = parent.getChildren();
        for (int i = 0, size = siblings.size(); i < size; i++) {
            Spark<ElementType> sibling = siblings.get(i);
            if (node != sibling) {
                to.add(sibling);
            }
        }
    }

    public final double weightToPx(long weight) {
        return weight * this.weightToPx;
    }

    /**
     * Makes the total weight map to exactly the width and sets minWeight to the weight of one
     * pixel. For example, width 200 and weight 1000 give 0.2 px per unit and a minWeight of 5.
     */
    private void updateWeights() {
        long totalWeight = getNodeWeight(getZoomRoot());
        if (width <= 0 || totalWeight == 0) {
            weightToPx = 0;
            minWeight = Double.MAX_VALUE;
            return;
        }

        // totalWeight*Weight2Px = width
        this.weightToPx = width / (double)totalWeight;
        this.minWeight = totalWeight / (double)width;
    }

    public final @Nullable ElementType findElementByKey(@Nullable Object key) {
        if (key == null) {
            return null;
        }

        SparkProvider<ElementType> model = this.model;
        FileFilterSelection<ElementType> out = new FileFilterSelection<>();
        new TreeTraverser<>(this).traverse(node -> {
            ElementType element = node.requireElement();
            if (Objects.equals(key, model.toKey(element))) {
                out.set(element);
                return VisitResult.BREAK;
            }
            return VisitResult.CONTINUE;
        });

        return out.get();
    }

    public final boolean contains(@Nullable ElementType element) {
        return this.findNode(element) != null;
    }

    public @NotNull Spark<ElementType> getZoomRoot() {
        Spark<ElementType> node = this.zoomRoot != null ? this.zoomRoot : this.root;
        return node;
    }

    public final void setZoomRoot(@NotNull Spark<ElementType> zoomRoot) {
        this.zoomRoot = zoomRoot;
    }

    /**
     * Only the zoom subtree is laid out to scale. The path above it is then stretched to full
     * width at x 0, and every sibling along that path is hidden.
     */
    private void layoutTree() {
        // With no width, weightToPx is 0 and no node could be sized.
        if (width <= 0) {
            return;
        }
        Spark<ElementType> zoomRoot = getZoomRoot();
        markSubtree(zoomRoot, true);
        layoutNode(zoomRoot, 0);

        ArrayList<Spark<ElementType>> collectBuffer = new ArrayList<>();
        Spark<ElementType> node = getZoomRoot();
        while (node != null) {
            node.setVisible(true);
            node.setPosX(0);
            node.setWidth(width);

            collectBuffer.clear();
            collectSiblings(node, collectBuffer);
            for (int i = 0, size = collectBuffer.size(); i < size; i++) {
                collectBuffer.get(i).setVisible(false);
            }

            node = node.getParent();
        }
    }

    private double layoutNode(@NotNull Spark<ElementType> node, int posX) {
        long nodeWeight = getNodeWeight(node);
        double nodeWidth = weightToPx(nodeWeight);
        // Pruning in buildNode keeps every nonzero weight at one pixel or more, and anything
        // narrower is reported through Checks.fail.
        if (!(nodeWidth >= 1.0) && nodeWeight != 0) {
            Checks.fail();
        }

        int nodeW = (int) nodeWidth;
        node.setPosX(posX);
        node.setWidth(nodeW);

        ArrayList<Spark<ElementType>> children = node.getChildren();

        long childrenWeight = 0;
        for (int i = 0, size = children.size(); i < size; i++) {
            ElementType child = children.get(i).requireElement();
            childrenWeight += this.model.getWeight(child);
        }
        double childrenWidth = weightToPx(childrenWeight);

        // Children share the leftover space according to the alignment. With nodeW 100 and
        // childrenWidth 60.5, CENTER offsets them by (100 - 60) / 2 = 20 and RIGHT offsets them by
        // 40.
        int childrenPosX;
        if (this.alignment == IconAlignment.LEFT) {
            childrenPosX = posX;
        } else if (this.alignment == IconAlignment.CENTER) {
            childrenPosX = posX + ((nodeW - (int) childrenWidth) / 2);
        } else if (this.alignment == IconAlignment.RIGHT) {
            childrenPosX = posX + nodeW - (int) childrenWidth;
        } else {
            throw new UnsupportedOsException(this.alignment);
        }

        // Children wider than their parent would start left of it, which Checks.fail reports.
        if (posX > childrenPosX) {
            Checks.fail();
        }

        // fractional child widths are accumulated and added as whole pixels
        double fract = 0;
        // For example, three children 2.6 px wide starting at 0 land at 0, 2 and 5, because the
        // carry after the second child brings the accumulated fraction to 1.2 and adds a pixel.
        for (int i = 0, size = children.size(); i < size; i++) {
            Spark<ElementType> child = children.get(i);
            double childWidth = layoutNode(child, childrenPosX);
            int stepX = (int) childWidth;
            fract += (childWidth - stepX);

            childrenPosX += stepX;
            if (fract >= 1) {
                childrenPosX += 1;
                fract -= 1;
            }
        }

        // The unrounded width is returned so that the caller can carry its fraction.
        return nodeWidth;
    }

    private void layoutRoot() {
        positionSubtree(root, 0);
    }

    /**
     * y falls by one row per level from getPixelWidth(), so the root sits lowest and deeper nodes
     * stack above it; positions run from the real root, not from the zoom root.
     */
    private void positionSubtree(@NotNull Spark<ElementType> root, int depth) {
        int posY = getPixelWidth() - depth * rowHeight;

        root.setPosY(posY);

        ArrayList<Spark<ElementType>> children = root.getChildren();
        for (int i = 0, size = children.size(); i < size; i++) {
            positionSubtree(children.get(i), depth + 1);
        }
    }

    /**
     * Visits the nodes overlapping the 1x1 rectangle at the point and keeps the first one.
     */
    public final @Nullable Spark<ElementType> findNodeAt(int x, int y) {
        ViewportTraverser<ElementType, Spark<ElementType>> traverser = new ViewportTraverser<>(this, new Rectangle(x, y, 1, 1));

        FileFilterSelection<Spark<ElementType>> out = new FileFilterSelection<>();
        traverser.traverse(node -> {
            out.set(node);
            return VisitResult.BREAK;
        });

        return out.get();
    }

    public final @NotNull ColorPalette getPalette() {
        return this.palette;
    }

    /**
     * The flag is set on the zoom root and on each ancestor, and it is not cleared here.
     */
    private void assignColors(@NotNull ObjectIndexMap<Object> keyIndex) {
        // mark the zoom root and its ancestors
        Spark<ElementType> node = getZoomRoot();

        while (node != null) {
            node.setUnderZoom(true);
            node = node.getParent();
        }

        ColorPalette palette = this.palette;
        // Reset so that colour assignment starts at the first scheme with nothing reserved.
        palette.reset();

        assignColorsTo(root, keyIndex);
    }

    /**
     * A child's colour comes from keyIndex when its key is listed there, and otherwise from the
     * palette in traversal order. reservedB holds the previous sibling's colour so that neighbours
     * differ, and before each recursion reservedA holds the parent's colour so that grandchildren
     * avoid it. Indexes from keyIndex must lie below getSchemeCount(), or setReservedB reports a
     * failure.
     */
    private void assignColorsTo(@NotNull Spark<ElementType> root, @NotNull ObjectIndexMap<Object> keyIndex) {
        ArrayList<Spark<ElementType>> children = root.getChildren();
        int size = children.size();

        ColorPalette palette = this.palette;

        for (int i = 0; i < size; i++) {
            Spark<ElementType> child = children.get(i);
            Object childKey = this.model.toKey(child.requireElement());

            int colorIdx = keyIndex.indexOf(childKey, -1);
            if (colorIdx < 0) {
                colorIdx = palette.nextIndex();
            }

            child.setColorIdx(colorIdx);
            palette.setReservedB(colorIdx);
        }

        for (int i = 0; i < size; i++) {
            Spark<ElementType> child = children.get(i);

            palette.setReservedA(child.getColorIdx());
            palette.setReservedB(-1);

            assignColorsTo(child, keyIndex);
        }
    }

    public interface LayoutListener {
        default void onLayoutChanged() {

        }
    }

    public final @NotNull IconAlignment getAlignment() {
        return alignment;
    }

    public final void setAlignment(@NotNull IconAlignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Sets the flag on the node and on every descendant, depth first.
     */
    private void markSubtree(@NotNull Spark<ElementType> node, boolean enabled) {
        node.setVisible(enabled);

        ArrayList<Spark<ElementType>> children = node.getChildren();
        for (int i = 0, size = children.size(); i < size; i++) {
            markSubtree(children.get(i), enabled);
        }
    }

    @Override
    public String toString() {
        return "FlameLayout{" +
            "myWidth=" + width + "; " +
            "myDepth=" + depth + "; " +
            "myRoot=" + root + "; " +
            "myZoom=" + getZoomRoot() + "; " +
            "myWeight2Px=" + weightToPx + '}';
    }
}
