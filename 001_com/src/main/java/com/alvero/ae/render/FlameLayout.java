/*
 * Turns an ElementModel into a flame-graph layout of SparkNodes: zoomTo rebuilds the node tree,
 * keeping only children at least one pixel wide, picks a zoom root by key, then runs coloring,
 * horizontal layout and vertical positioning before notifying layout listeners. The horizontal
 * scale maps weight to pixels across the current width. The zoom root and its ancestors are
 * stretched to the full width and their siblings hidden. Rows are stacked upward from the root,
 * one unitSize per level, and lookups by element, key or point search the built tree.
 */
package com.alvero.ae.render;

import app.hash.ObjectIntMap;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.TimerHolder;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.concurrent.TaskExecutor;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FlameLayout<ElementType> {
  private final @NotNull ElementModel<ElementType> model;
  /**
   * Replaced by a freshly built tree on every rebuild, so nodes from an earlier build are not
   * reused.
   */
  private @NotNull SparkNode<ElementType> root;
  /**
   * Null means no zoom, in which case root is the effective root.
   */
  private @Nullable2 SparkNode<ElementType> zoomRoot;
  private final @NotNull ArrayList<LayoutListener> layoutListeners = new ArrayList<>(2);
  private final @NotNull ColorPalette palette = new ColorPalette();
  /**
   * Deepest nodeDepth reached by the last build, counting the root as 0.
   */
  private int depth;
  private int unitSize;
  private int width = 0;
  /**
   * Pixels per unit of weight, the width divided by the effective root's weight; 0 when either is
   * missing.
   */
  private double pxPerWeight;
  /**
   * Children lighter than this (less than one pixel wide) are not built.
   */
  private double minWeight = Double.MAX_VALUE;
  private @NotNull Alignment alignment = Alignment.LEFT;

  public FlameLayout(@NotNull ElementModel<ElementType> elementModel) {
    this.model = elementModel;
    root = new SparkNode<>();
    zoomRoot = null;
    setUnitSize(20);
  }

  public final @NotNull SparkNode<ElementType> getRoot() {
    return root;
  }

  /**
   * findNode and findElementByKey search the whole tree.
   */
  public final @Nullable2 SparkNode<ElementType> findNode(@Nullable2 ElementType element) {
    // A null element stands for the root, whose own element is null; other elements are matched by
    // identity, not equals.
    if (element == null) {
      return root;
    } else {
      SparkTreeTraverser<ElementType> traverser = new SparkTreeTraverser<>(this);
      TimerHolder<SparkNode<ElementType>> result = new TimerHolder<>();
      // BREAK ends the traversal at the first match, so result holds that node.
      traverser.traverse(node -> {
        if (node.getElement() == element) {
          result.set(node);
          return VisitResult.BREAK;
        }
        return VisitResult.CONTINUE;
      });
      return result.get();
    }
  }

  public final @NotNull SparkNode<ElementType> getNode(@Nullable2 ElementType element) {
    // Fails instead of returning null when the element has no node, for instance because it was
    // too light to be built.
    return Preconditions2.requireNonNull(findNode(element));
  }

  public final @Nullable2 SparkNode<ElementType> findNodeByKey(@Nullable2 Object elementKey) {
    if (elementKey == null) {
      return root;
    }
    SparkTreeTraverser<ElementType> traverser = new SparkTreeTraverser<>(this);
    TimerHolder<SparkNode<ElementType>> result = new TimerHolder<>();
    traverser.traverse(node -> {
      var element = node.getElement();
      // The root has no element and so a null key, which cannot equal the non-null key searched
      // for here.
      var nodeKey = element != null ? model.keyOf(element) : null;
      if (Objects.equals(nodeKey, elementKey)) {
        result.set(node);
        return VisitResult.BREAK;
      }
      return VisitResult.CONTINUE;
    });
    SparkNode<ElementType> resultNode = result.get();
    return resultNode;
  }

  public final int getWidth() {
    return width;
  }

  public final void setWidth(int width) {
    // Negative widths are clamped to 0, which makes updateScale zero the scale.
    this.width = Math.max(width, 0);
  }

  private void rebuildTree() {
    // The scale must come first because buildNode filters children by the minWeight it sets.
    updateScale();
    depth = 0;
    root = buildNode(null, null, 0);
  }

  /** Rebuilds the nodes and restores the zoom from the view state, as zoomTo. */
  public final void rebuild(@NotNull ViewState<ElementType> viewState) {
    zoomTo(viewState);
  }

  public final void zoomTo(@NotNull ViewState<ElementType> viewState) {

    // This first build takes its scale from the zoom root left by the previous call; the key
    // lookup then runs against the fresh tree.
    rebuildTree();
    SparkNode<ElementType> selectedNode = findNodeByKey(viewState.getSelectedKey());
    if (selectedNode != null) {
      zoomRoot = selectedNode;
    } else {
      // Without a match the zoom is cleared and the tree built again, so the scale comes from the
      // whole root.
      zoomRoot = null;
      rebuildTree();
    }

    // The three passes write different node fields (color and zoom flags, visibility and
    // horizontal extent, vertical position), and join returns once all have run, before listeners
    // hear of the new layout.
    TaskExecutor.executeAll(List.of(
        () -> colorNodes((viewState.getKeyCounts()))
        , this::computeLayout
        , this::positionRoot
    )).join();

    notifyLayoutListeners();
  }

  public final int getDepth() { return depth; }
  public final int getVisibleDepth() {
    SparkNode<ElementType> zoom = getEffectiveRoot();
    // Example: a zoom root two levels under the root with a subtree three levels deep gives 3 + 2
    // - 1 = 4, the deepest visible level counted from the root at 0.
    return subtreeDepth(zoom) + ancestorCount(zoom.getParent()) - 1;
  }
  private int subtreeDepth(@NotNull SparkNode<ElementType> node) {
    int childrenDepth = 0;
    ArrayList<SparkNode<ElementType>> children = node.getChildren();
    for (int i = 0, size = children.size(); i < size; ++i) {
      SparkNode<ElementType> child = children.get(i);
      childrenDepth = Math.max(childrenDepth, subtreeDepth(child));
    }
    return childrenDepth + 1;
  }
  private int ancestorCount(@Nullable2 SparkNode<ElementType> ancestor) {
    return ancestor != null? ancestorCount(ancestor.getParent()) + 1 : 0;
  }
  public final int getHeight() {
    // Theme spacing below the bars is added only when there is a level beyond the root; depth 3
    // with unitSize 20 gives 60 plus that spacing.
    int bottomSpacing = depth > 0? ThemeColors.iconBase.spacing : 0;
    return getDepth() * unitSize + bottomSpacing;
  }
  public final int getFullHeight() {
    int bottomSpacing = depth > 0? ThemeColors.iconBase.spacing : 0;
    return getVisibleDepth() * unitSize + bottomSpacing;
  }

  private SparkNode<ElementType> buildNode(
      @Nullable2 ElementType element
      , @Nullable2 SparkNode<ElementType> parent
      , int nodeDepth
  ) {
    depth = Math.max(depth, nodeDepth);
    ArrayList<? extends ElementType> elements = this.model.childrenOf(element);
    int size = elements.size();
    ArrayList<SparkNode<ElementType>> children = new ArrayList<>(size);
    // The node wraps the still empty children list, which is filled below, so each child can be
    // given this node as its parent.
    SparkNode<ElementType> node =
        new SparkNode<>(element, parent, children);
    for (int i = 0; i < size; ++i) {
      ElementType child = elements.get(i);
      long weight = model.getWeight(child);
      // Children lighter than minWeight, the weight of one pixel, are dropped together with their
      // whole subtree.
      if (minWeight <= weight) {
        children.add(buildNode(child, node, nodeDepth + 1));
      }
    }

    return node;
  }

  public final void addLayoutListener(@NotNull LayoutListener layoutListener) {
    Preconditions2.requireFalse(layoutListeners.contains(layoutListener));

    layoutListeners.add(layoutListener);
  }

  public final void removeLayoutListener(@NotNull LayoutListener layoutListener) {
    Preconditions2.requireTrue(layoutListeners.remove(layoutListener));
  }

  private void notifyLayoutListeners() {
    for (LayoutListener layoutListener : layoutListeners) {
      layoutListener.onLayoutChanged();
    }
  }

  public final int getUnitSize() { return unitSize; }
  public final void setUnitSize(int px) {
    this.unitSize = px;
  }

  public final long getNodeWeight(@NotNull SparkNode<ElementType> node) {
    long weight;
    ElementType element = node.getElement();
    if (element != null) {
      weight = model.getWeight(element);
    } else {
      // The root node has no element, so its weight is the sum of the model's top-level weights.
      weight = 0;
      var children = model.childrenOf(null);
      for (int i = 0, size = children.size(); i < size; ++i) {
        weight += model.getWeight(children.get(i));
      }
    }
    return weight;
  }

  final void collectSiblings(
      @NotNull SparkNode<ElementType> node
      , @NotNull ArrayList<SparkNode<ElementType>> siblings
  ) {
    SparkNode<ElementType> parent = node.getParent();
    if (parent == null) { return; }

    ArrayList<SparkNode<ElementType>> children = parent.getChildren();
    int size = children.size();
    for (int i = 0; i < size; ++i) {
      SparkNode<ElementType> sibling = children.get(i);
      // Compared by identity, so only the node itself is left out.
      if (node != sibling) {
        siblings.add(sibling);
      }
    }
  }

  public final double toPixels(long weight) {
    return weight * pxPerWeight;
  }

  private void updateScale() {
    SparkNode<ElementType> effectiveRoot = getEffectiveRoot();
    long weight = getNodeWeight(effectiveRoot);
    // With no width or weight, the zero scale and the maximal minWeight make buildNode keep no
    // children at all.
    if (width <= 0 || weight == 0) {
      pxPerWeight = 0;
      minWeight = Double.MAX_VALUE;
    } else {
      // Example: width 1000 and weight 50000 give 0.02 pixels per weight and a minWeight of 50.
      pxPerWeight = width / (double) weight;
      minWeight = weight / (double) width;
    }
  }

  public final @Nullable2 ElementType findElementByKey(@Nullable2 Object key) {
    // A null key finds nothing here, unlike findNodeByKey, where null means the root.
    if (key == null) { return null; }

    var model = this.model;

    TimerHolder<ElementType> result = new TimerHolder<>();
    new SparkTreeTraverser<>(this).traverse(node -> {
      ElementType element = node.getElementOrThrow();
      if (Objects.equals(key, model.keyOf(element))) {
        result.set(element);
        return VisitResult.BREAK;
      } else {
        return VisitResult.CONTINUE;
      }
    });
    return result.get();
  }

  public final boolean contains(@Nullable2 ElementType element) {
    return findNode(element) != null;
  }

  public @NotNull SparkNode<ElementType> getEffectiveRoot() {
    return zoomRoot != null? zoomRoot : root;
  }

  public final void setZoomRoot(@NotNull SparkNode<ElementType> node) { this.zoomRoot = node; }

  private void computeLayout() {
    // With no width nothing is laid out and earlier coordinates stay as they were.
    if (width <= 0) { return; }
    SparkNode<ElementType> zoom = getEffectiveRoot();
    // Marks the whole zoom subtree visible, then lays it out from x 0.
    setSubtreeFlag(zoom, true);
    layoutSubtree(zoom, 0);
    final ArrayList<SparkNode<ElementType>> siblings = new ArrayList<>();
    // The zoom root and each ancestor span the full width at x 0, overriding the width
    // layoutSubtree gave the zoom root, and their siblings are hidden so only the zoomed path
    // shows beneath it.
    for (SparkNode<ElementType> node = getEffectiveRoot(); node != null; node = node.getParent()) {
      node.setVisible(true);
      node.setX(0);
      node.setWidth(width);

      siblings.clear();
      collectSiblings(node, siblings);
      for (int i = 0, size = siblings.size(); i < size; ++i) {
        siblings.get(i).setVisible(false);
      }
    }
  }

  private double layoutSubtree(@NotNull SparkNode<ElementType> node, int x) {
    /*
     * Each node is at least 1 pixel wide unless its weight is 0
     */
    long weight = getNodeWeight(node);
    double expectedWidth = toPixels(weight);
    // For built children the minWeight filter in buildNode is what keeps this true at the current
    // scale.
    Preconditions2.requireTrue(expectedWidth >= 1.0 || weight == 0);
    // Truncated to whole pixels; the fraction reaches the caller through the returned width.
    int width = (int)expectedWidth;
    node.setX(x);
    node.setWidth(width);

    ArrayList<SparkNode<ElementType>> children = node.getChildren();
    int nChildren = children.size();
    // Light children were dropped by buildNode, so this sum can fall short of the node's own
    // weight.
    long sumChildrenWeight = 0;
    for (int i = 0; i < nChildren; ++i) {
      SparkNode<ElementType> child = children.get(i);
      ElementType childElement = child.getElementOrThrow();
      long childWeight = model.getWeight(childElement);
      sumChildrenWeight += childWeight;
    }
    double expectedSumChildrenWidth = toPixels(sumChildrenWeight);
    int xLeft;
    // Example with width 100 and children totalling 60.5 pixels: LEFT starts them at x, CENTER at
    // x + 20, RIGHT at x + 40.
    if (alignment == Alignment.LEFT) {
      xLeft = x;
    } else if (alignment == Alignment.CENTER) {
      xLeft = x + (width - (int) expectedSumChildrenWidth) / 2;
    } else if (alignment == Alignment.RIGHT) {
      xLeft = x + width - (int) expectedSumChildrenWidth;
    } else {
      throw new UnexpectedValueException(alignment);
    }
    // Fails when the children together are wider than the node itself.
    Preconditions2.requireTrue(x <= xLeft);
    // fractional widths are accumulated and carried over as whole pixels
    double dCumulative = 0;
    // Example: three children each 10.4 wide start at 0, 10 and 20; the carried 1.2 then bumps
    // xLeft to 31 and keeps 0.2.
    for (int i = 0; i < nChildren; ++i) {
      SparkNode<ElementType> child = children.get(i);
      double d = layoutSubtree(child, xLeft);
      int o = (int)d;
      dCumulative += d - o;
      xLeft += o;
      if (dCumulative >= 1.0) {
        ++xLeft;
        --dCumulative;
      }
    }
    return expectedWidth;
  }

  private void positionRoot() {
    // Every built node is positioned from the root, not only the zoom subtree.
    positionNode(root, 0);
  }

  private void positionNode(
      @NotNull SparkNode<ElementType> node
      , int depth
  ) {
    // Rows grow upward from the bottom: with depth 3 and unitSize 20 the root's y is 60 plus
    // spacing and a level-1 child's is 40 plus spacing.
    node.setY(getHeight() - depth * unitSize);
    ArrayList<SparkNode<ElementType>> children = node.getChildren();
    int nChildren = children.size();
    for (int i = 0; i < nChildren; ++i) {
      SparkNode<ElementType> child = children.get(i);
      positionNode(child, depth + 1);
    }
  }

  public final @Nullable2 SparkNode<ElementType> nodeAt(int x, int y) {
    VisibleRegionTraverser<ElementType> traverser =
        new VisibleRegionTraverser<>(this, new Rectangle(x, y, 1, 1));
    TimerHolder<SparkNode<ElementType>> result = new TimerHolder<>();
    traverser.traverse(sparkNode -> {
      result.set(sparkNode);
      return VisitResult.BREAK;
    });
    return result.get();
  }

  public final @NotNull ColorPalette getPalette() { return palette; }
  private void colorNodes(@NotNull ObjectIntMap<Object> keyCounts) {
    // Flags the zoom root and every ancestor as under the zoom.
    for (SparkNode<ElementType> node = getEffectiveRoot(); node != null; node = node.getParent()) {
      node.setUnderZoom(true);
    }
    // The palette is reset once, so its turn counter runs on across the whole tree in traversal
    // order.
    palette.reset();
    // Coloring starts at root, so nodes outside the zoom subtree get colors as well.
    colorChildren(root, keyCounts);
  }

  private void colorChildren(
      @NotNull SparkNode<ElementType> node
      , @NotNull ObjectIntMap<Object> keyCounts
  ) {
    ArrayList<SparkNode<ElementType>> children = node.getChildren();
    int nChildren = children.size();
    ColorPalette palette = this.palette;

    for (int i = 0; i < nChildren; ++i) {
      SparkNode<ElementType> child = children.get(i);
      ElementType childElement = child.getElementOrThrow();
      Object childKey = model.keyOf(childElement);
      // A non-negative value stored in keyCounts for the key fixes the color index, otherwise the
      // palette gives the next in turn; stored values must be below the color count or
      // setExcludedIndexB fails.
      int colorIdx = keyCounts.getOrDefault(childKey, -1);
      if (colorIdx < 0) {
        colorIdx = palette.nextColor();
      }
      child.setColorIdx(colorIdx);
      // Excluding the color just given keeps the palette from handing it to the next sibling.
      palette.setExcludedIndexB(colorIdx);
    }

    // All siblings are colored before any recursion; then each child's color is excluded for its
    // own children and the sibling exclusion cleared.
    for (int i = 0; i < nChildren; ++i) {
      SparkNode<ElementType> child = children.get(i);
      palette.setExcludedIndexA(child.getColorIdx());
      palette.setExcludedIndexB(-1);
      colorChildren(child, keyCounts);
    }
  }

  public final @NotNull Alignment getAlignment() { return alignment; }

  public final void setAlignment(@NotNull Alignment alignment) {
    this.alignment = alignment;
  }

  private void setSubtreeFlag(@NotNull SparkNode<ElementType> root, boolean visible) {
    root.setVisible(visible);
    ArrayList<SparkNode<ElementType>> children = root.getChildren();
    for (int i = 0, size = children.size(); i < size; ++i) {
      SparkNode<ElementType> child = children.get(i);
      setSubtreeFlag(child, visible);
    }
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append("FlameLayout{")
        .append("myWidth=").append(width).append("; ")
        .append("myDepth=").append(depth).append("; ")
        .append("myRoot=").append(root).append("; ")
        .append("myZoom=").append(getEffectiveRoot()).append("; ")
        .append("myWeight2Px=").append(pxPerWeight)
        .append('}').toString();
  }


  public static interface LayoutListener {
    /**
     * Called after zoomTo finishes; the default does nothing.
     */
    default void onLayoutChanged() {}
  }
}
