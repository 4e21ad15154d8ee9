/*
 * Caches a lazily loaded tree of elements for a Swing tree view, keeping one Node per element in a
 * map keyed by element, with the null key standing for the invisible root. Children are fetched
 * once from getRootElements or getDefaultChildren, and a filtered, visible subset is cached
 * separately. Comparator, filter and visibility changes walk every node to re-sort or drop those
 * cached subsets. Listeners added through performAction hear insertions and changes, and
 * getPath/getElement translate between elements and TreePath objects whose first component is
 * rootMarker.
 */
package com.alvero.ak.table;

import com.alvero.util.AbstractVisitor;
import com.alvero.util.NullKeyMap;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ElementTree<T> {

  /**
   * First component of every TreePath built here; unwrapElement maps it back to null, the root
   * key.
   */
  protected final @NotNull Object rootMarker = "root_for_swing";

  /**
   * Scratch list reused by getPath, so getPath is not reentrant; the list must be empty on entry.
   */
  private final @NotNull ArrayList<Object> pathBuffer = new ArrayList<>();

  /**
   * Maps each loaded element to its Node; the null key holds the root node, which both the
   * constructor and reset insert.
   */
  private final @NotNull NullKeyMap<T, Node<T>> nodes = new NullKeyMap<>(1024, 0.9f);
  private final @NotNull ArrayList<Listener<T>> listeners = new ArrayList<>();
  public final @NotNull T[] roots;
  private @Nullable Comparator<? super T> comparator;
  /**
   * Scratch list for filterChildren, reused across calls, so results are copied out of it before
   * returning.
   */
  private @NotNull final ArrayList<T> filteredBuffer = new ArrayList<>();
  /**
   * Nesting count changed by enterGuard/exitGuard; while it is positive, getChildren logs a stack
   * trace at debug level.
   */
  private int guardDepth;

  public ElementTree(@NotNull T[] roots) {
    this(roots, null);
  }

  @SuppressWarnings("WeakerAccess")
  public final void reset() {
    // Drops every cached node, so elements obtained earlier no longer resolve through getNode; the
    // comparator and filter are kept.
    nodes.clear();
    nodes.put(null, new Node<>(null));
    fireChanged(Change.OTHER);
  }

  public ElementTree(@NotNull T[] roots, @Nullable Filter<? super T> filter) {
    this.roots = roots;
    // the array is only used as an empty result and as the type template for toArray
    if (roots.length != 0) Checks.fail();

    // The root node must exist before setFilter walks all nodes; the listener list is still empty
    // here, so the FILTER event reaches no one.
    nodes.put(null, new Node<>(null));
    setFilter(filter);
  }

  public @Nullable Comparator<? super T> getComparator() {
    return comparator;
  }

  public final void setComparator(@Nullable final Comparator<? super T> comparator) {
    this.comparator = comparator;
    // A null comparator leaves the existing order untouched and fires no event; only children
    // loaded later stay unsorted.
    if (comparator == null) return;
    nodes.forEachValue(new AbstractVisitor() {
      protected void visit(@NotNull final Node<T> node) {
        // visibleChildren can be the very same array as children (filterChildren returns it when
        // all pass), and sorting it again leaves the same order.
        if (node.children != null) Arrays.sort(node.children, comparator);
        if (node.visibleChildren != null) Arrays.sort(node.visibleChildren, comparator);
      }

      @SuppressWarnings("unchecked")
      @Override
      protected void process(@NotNull final Object key) {visit((Node<T>)key);}
    });
    fireChanged(Change.COMPARATOR);
  }

  private void loadChildren(@NotNull Node<T> node, @Nullable T element, boolean load) {
    T[] descendants = node.children;
    if (descendants == null) {
      // Only the root node (element null) uses getRootElements; any other element uses
      // getDefaultChildren, which by default returns the empty roots array.
      descendants = element == null ? getRootElements() : getDefaultChildren(element);
      node.leafState = descendants.length == 0 ? Node.IS_LEAF : Node.UNKNOWN;
      boolean visible = node.visible;
      for (T descendant : descendants) {
        Node<T> descendantNode = new Node<>(element);
        // New child nodes inherit the parent's visible flag.
        descendantNode.visible = visible;
        // An element appearing twice anywhere in the tree fails here, because each element owns
        // exactly one node and so one parent.
        if (nodes.put(descendant, descendantNode) != null) Checks.fail();
      }
      node.children = descendants;
      // Sorting is done in place on the array the subclass returned.
      if (comparator != null) Arrays.sort(descendants, comparator);
    }
    if (load) {
      // A cached filtered list is kept as is; setFilter and setAllVisible clear it to force
      // recomputation.
      if (node.visibleChildren != null) return;
      node.visibleChildren = filterChildren(descendants);
      node.leafState = node.visibleChildren.length == 0 ? Node.IS_LEAF : Node.UNKNOWN;
    }
  }

  /**
   * Example: for children [a, b, c] with only b passing, returns a new [b]; if all three pass it
   * returns the same array instance, and if none pass the shared empty roots array.
   */
  private @NotNull T[] filterChildren(@NotNull T[] descendants) {
    if (descendants.length == 0) return descendants;
    filteredBuffer.clear();
    for (T descendant : descendants) {
      // A child is kept only if its own visible flag is set and the filter accepts it.
      if (getNode(descendant).visible && passesFilter(descendant)) filteredBuffer.add(descendant);
    }
    if (filteredBuffer.isEmpty()) return roots;
    if (filteredBuffer.size() == descendants.length) return descendants;
    return filteredBuffer.toArray(roots);
  }

  @NotNull private Node<T> getNode(@Nullable T element) {
    final Node<T> node = nodes.get(element);
    if (node == null) {
      // Reached for elements never loaded as some node's children, or dropped by reset.
      throw new UnsupportedOsException("element=" + element + "; thread=" + Thread.currentThread());
    }
    return node;
  }

  public final boolean contains(@Nullable T elem) {
    return nodes.get(elem) != null;
  }

  protected abstract @NotNull T[] getRootElements();

  /**
   * @param element element to get descendants of
   */
  protected @NotNull T[] getDefaultChildren(@NotNull T element) {
    return roots;
  }

  public final @NotNull T[] getChildren(@Nullable T element) {
    if (guardDepth > 0) {
      //noinspection ThrowableInstanceNeverThrown
      Log.debug("GuardIllegalGetChildrenCalls", new Exception());
    }
    final Node<T> node = getNode(element);
    // ensure loaded
    if (node.children == null || node.visibleChildren == null) loadChildren(node, element, true);
    if (node.children == null) Checks.fail();
    if (node.visibleChildren == null) Checks.fail();
    return node.visibleChildren;
  }

  /**
   * Returns <code>null</code> when no children are loaded.
   */
  @SuppressWarnings("WeakerAccess")
  public final @Nullable T[] getLoadedVisibleChildren(@Nullable T element) {
    final Node<T> node = getNode(element);
    if (node.children != null) {
      // Children are already fetched, so this only builds the filtered list if missing and never
      // calls getRootElements or getDefaultChildren.
      loadChildren(node, element, true);
      return node.visibleChildren;
    }
    else {
      return null;
    }
  }

  public final @NotNull T[] getAllChildren(@Nullable T element) {
    final Node<T> node = getNode(element);
    if (node.children == null) { // ensure children loaded
      // Passing false fetches raw children without building or touching visibleChildren.
      loadChildren(node, element, false);
    }
    if (node.children == null) Checks.fail();
    return node.children;
  }

  /**
   * Returns children of the element, and <code>null</code> when they're not loaded yet.
   */
  public final @Nullable T[] getChildrenIfLoaded(@Nullable final T element) {
    return getNode(element).children;
  }

  public final @NotNull T[] getRootChildren() {
    return getChildren(null);
  }

  /**
   * Returns the visible siblings of elem, including elem itself when it is visible and passes the
   * filter; a top-level element's parent is null, so this yields the root children.
   */
  public final @NotNull T[] getVisibleChildren(@NotNull T elem) {return getChildren(getParent(elem));}

  final void setAllVisible(final boolean visible) {
    nodes.forEachValue(new AbstractVisitor() {
      protected void visit(@NotNull final Node node) {
        node.visible = visible;
        node.visibleChildren = null;
        // Only a known-empty child array marks the node a leaf; otherwise isLeaf recomputes leaf
        // status later.
        node.leafState = node.children != null && node.children.length == 0 ? Node.IS_LEAF : Node.UNKNOWN;
      }

      @Override
      protected void process(@NotNull final Object key) {visit((Node)key);}
    });
  }

  final boolean passesFilter(@NotNull T element) {
    // With no filter, every element passes.
    return filter == null || filter.accept(element);
  }

  protected final @Nullable Filter<? super T> getFilter() {return filter;}

  private @Nullable Filter<? super T> filter;
  final void setFilter(@Nullable Filter<? super T> filter) {
    this.filter = filter;
    nodes.forEachValue(new AbstractVisitor() {
      protected void visit(@NotNull final Node node) {
        node.visibleChildren = null;
        node.leafState = node.children != null && node.children.length == 0 ? Node.IS_LEAF : Node.UNKNOWN;
      }

      @Override
      protected void process(@NotNull final Object key) {visit((Node)key);}
    });
    fireChanged(Change.FILTER);
  }

  public boolean isSelectable(@NotNull T element, int column) {
    return false;
  }

  public void handleUnsupported(@NotNull final T element, final int column, @NotNull Object value) {
    throw new UnsupportedOperationException();
  }

  final boolean isVisible(@NotNull T elem) {
    Node<T> node = getNode(elem);
    return node.visible;
  }

  final void setVisible(@SuppressWarnings("SameParameterValue") @Nullable final T elem,
                         @SuppressWarnings("SameParameterValue") final boolean visible) {
    getNode(elem).visible = visible;
  }

  public final void fireInserted(final @NotNull T element) {
    // Listeners are called in registration order.
    for (final Listener<T> l : listeners) l.onAdded(this, element);
  }

  final void fireChanged(@NotNull Change change) {
    // Every listener gets onBeforeChange before any listener gets onAfterChange.
    for (final Listener<T> listener : listeners) listener.onBeforeChange(this, change);
    for (final Listener<T> listener : listeners) listener.onAfterChange(this, change);
  }

  public final boolean isLeaf(@Nullable final T element) {
    // The root (null) is never a leaf; LeafElement instances count as leaves without touching the
    // node map.
    if (element == null) return false;
    if (element instanceof LeafElement) return true;
    final Node<T> node = getNode(element);
    if (node.leafState == Node.IS_LEAF) return true;
    if (node.leafState == Node.NOT_LEAF) return false;
    // Goes through getChildren, which loads and filters, so a node whose children are all filtered
    // out counts as a leaf.
    final boolean noChildren = hasNoChildren(element);
    node.leafState = noChildren ? Node.IS_LEAF : Node.NOT_LEAF;
    return noChildren;
  }

  protected boolean hasNoChildren(@NotNull final T element) {
    return getChildren(element).length == 0;
  }

  /**
   * using identity matching (==) since we cache all elements
   */
  public final int indexOf(@Nullable T parent, @NotNull T child) {
    T[] children = getChildren(parent);
    for (int i = 0; i < children.length; i++) {
      if (child == children[i]) return i;
    }
    return -1;
  }

  public final @Nullable T getParent(@Nullable final T element) {
    // Node.element stores the parent, not the element itself, so a top-level element returns null.
    return element == null ? null : getNode(element).element;
  }

  public final @NotNull TreePath getPath(@Nullable T element) {
    // contains(null) holds because the root node always exists, so a null element yields a path of
    // just rootMarker.
    if (!contains(element)) throw new UnsupportedOsException(element);

    if (!pathBuffer.isEmpty()) Checks.fail();

    while (element != null) {
      pathBuffer.add(element);
      element = getParent(element);
    }
    pathBuffer.add(rootMarker);
    // Example: for c under b under top-level a, the buffer [c, b, a, rootMarker] becomes
    // [rootMarker, a, b, c].
    Collections.reverse(pathBuffer);

    TreePath path = new TreePath(pathBuffer.toArray(ArrayUtils.EMPTY_OBJECT_ARRAY));
    pathBuffer.clear();
    return path;
  }

  public final @NotNull TreePath getRootPath() {
    return new TreePath(rootMarker);
  }

  @Nullable protected T unwrapElement(@NotNull final Object elem) {
    // Unchecked cast: any component other than rootMarker is taken to be a T.
    return elem == rootMarker ? null : (T)elem;
  }

  public @Nullable T getElement(@NotNull TreePath path) {
    Object elem = path.getLastPathComponent();
    if (elem == null) Checks.fail();
    return unwrapElement(elem);
  }

  public final void performAction(@NotNull final Listener<T> listener) {
    listeners.add(listener);
  }

  final public void beforeAction(@NotNull final Listener<T> listener) {
    // Removing a listener that was never added fails.
    if (!listeners.remove(listener)) Checks.fail();
  }

  public void collectNodes(@NotNull HashSet<Object> nodes, @NotNull T root) {}

  public @NotNull Object checkElement(@NotNull T element) {return element;}

  public void refreshVisibility() {
    //noinspection RedundantTypeArguments
    new TreeWalker<T>(this) {
      @Override
      protected boolean accept(@NotNull final T element) {
        // Accepting everything makes the walk call getChildren on every reachable element, so the
        // whole visible tree gets loaded and filtered.
        return true;
      }
    }.walkAll();
  }

  public interface Listener<T> {
    default void onAdded(@NotNull ElementTree<T> tree, @NotNull T node) {
    }

    default void onBeforeChange(@NotNull ElementTree<T> tree, @NotNull Change change) {
    }

    default void onAfterChange(@NotNull ElementTree<T> tree, @NotNull Change change) {
    }
  }

  public enum Change {
    COMPARATOR, FILTER, GOOGL, OTHER
  }

  final void enterGuard() {
    guardDepth++;
  }

  @SuppressWarnings("WeakerAccess")
  final void exitGuard() {
    guardDepth--;
  }

  @SuppressWarnings("WeakerAccess,unused") void dumpNodes() {
    nodes.forEach((k, node) -> {
      System.out.println(k + " -> visible = " + ((Node<?>) node).visible);
      return true;
    });
  }

  /**
   * Indents two spaces per level on standard output before tracing, and recurses through visible
   * children only, loading them as it goes.
   */
  private void printSubtree(@Nullable final T element, int level) {
    for (int i = 0; i < level * 2; i++) {
      System.out.print(' ');
    }
    Log.trace(element + "; visible = " + getNode(element).visible);
    for (T ch : getChildren(element)) {
      printSubtree(ch, level + 1);
    }
  }

  void printTree() {
    printSubtree(null, 0);
  }

  public boolean isValidTree() {
    return true;
  }

  /**
   * Per-element cache holding the parent, raw children, filtered children, leaf status and
   * visibility flag.
   */
  static final class Node<T> {
    public static final byte UNKNOWN = 0;
    public static final byte IS_LEAF = 1;
    /**
     * UNKNOWN means isLeaf still has to compute the leaf status and cache one of the other two
     * values.
     */
    public static final byte NOT_LEAF = -1;

    /**
     * Parent of the element this node belongs to; null both for top-level elements and for the
     * root node itself.
     */
    private final @Nullable T element;
    private @Nullable T[] children;
    private @Nullable T[] visibleChildren;
    private byte leafState;
    /**
     * Elements start visible; setAllVisible and setVisible change this, and loadChildren copies it
     * to new children.
     */
    private boolean visible = true;

    Node(@Nullable T element) {
      this.element = element;
    }
  }
}
