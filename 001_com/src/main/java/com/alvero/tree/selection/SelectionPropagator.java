/*
 * Expands target tree nodes to mirror the expanded branches of a source model, matching nodes by
 * the keys each model's value accessor produces. markTargets asserts it is off the event dispatch
 * thread, since it blocks on futures to load roots and children and to test nodes. It first
 * records the key of every source node reachable through expanded nodes in selectedKeys, and the
 * keys of expanded ones in branchKeys, then walks the target recursively from its roots.
 */
package com.alvero.tree.selection;

import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.TreeNode;
import com.alvero.util2.ThreadAsserts;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SelectionPropagator<ElementType> {
  @NotNull private final FilteredTreeModel<ElementType> source;
  @NotNull private final FilteredTreeModel<ElementType> target;
  @NotNull private final HashSet<Object> selectedKeys = new HashSet<>();
  @NotNull private final HashSet<Object> branchKeys = new HashSet<>();
  private boolean singleRoot;

  public SelectionPropagator(
      @NotNull FilteredTreeModel<ElementType> source, @NotNull FilteredTreeModel<ElementType> target) {
    this.source = source;
    this.target = target;
  }

  public void setSingleRoot(boolean singleRoot) {
    this.singleRoot = singleRoot;
  }

  public void markTargets() {
    ThreadAsserts.assertNotOnEdt();
    collectSourceKeys();
    List<TreeNode<ElementType>> roots = target.loadRootsFuture().join();
    // With singleRoot and exactly one target root, that root counts as reachable and expanded even
    // when no source root has its key.
    if (singleRoot && roots.size() == 1) {
      TreeNode<ElementType> root = roots.get(0);
      Object key = target.getValueAccessor().map(root);
      selectedKeys.add(key);
      branchKeys.add(key);
    }
    for (int i = 0, rootsSize = roots.size(); i < rootsSize; ++i) {
      markNode(roots.get(i));
    }
  }

  private void collectSourceKeys() {
    // record the keys of all source nodes reachable through expanded branches
    List<TreeNode<ElementType>> sourceRoots = source.getRoots();
    for (int i = 0, sourceRootsSize = sourceRoots.size(); i < sourceRootsSize; ++i)
      collectKeys(sourceRoots.get(i));
  }

  private void collectKeys(@NotNull TreeNode<ElementType> source) {
    Object key = this.source.getValueAccessor().map(source);
    selectedKeys.add(key);

    if (!source.isExpanded()) return;
    branchKeys.add(key);
    List<TreeNode<ElementType>> children = source.getChildren();
    for (int i = 0, childrenSize = children.size(); i < childrenSize; ++i) {
      collectKeys(children.get(i));
    }
  }

  /** @return true to ascend flag into parent */
  private boolean markNode(@NotNull TreeNode<ElementType> target) {
    Object key = this.target.getValueAccessor().map(target);
    if (!selectedKeys.contains(key)) return false;
    // When testNode yields true, the node's children are not loaded and its flag is left as is,
    // yet it still returns true so its parent expands.
    if (this.target.testNode(target).join()) return true;

    // A node expands when its source counterpart was expanded or any child returns true; for
    // instance, a node whose key is missing from branchKeys still expands if one child's key is in
    // selectedKeys.
    boolean expansion = branchKeys.contains(key);
    List<TreeNode<ElementType>> children = this.target.loadChildren(target).join();
    for (int i = 0, childrenSize = children.size(); i < childrenSize; ++i) {
      TreeNode<ElementType> node = children.get(i);
      expansion |= markNode(node);
    }

    target.setExpanded(expansion);

    return true;
  }
}
