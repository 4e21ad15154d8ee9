/*
 * Copies the selection of a source tree model onto a target model by finding, for each selected
 * source node, a matching target node. EQUALS mode matches node values by reference identity;
 * MAPPER mode matches the keys each model's value accessor produces. Both models are checked as
 * loaded at construction.
 */
package com.alvero.tree.selection;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.ElementIdMapper;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.TreeNode;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class SelectionMapper<ElementType> {
  public enum MatchMode {EQUALS, MAPPER}

  @NotNull private final FilteredTreeModel<ElementType> source;
  @NotNull private final FilteredTreeModel<ElementType> target;
  @NotNull private final MatchMode mode;

  public SelectionMapper(
      @NotNull FilteredTreeModel<ElementType> source,
      @NotNull FilteredTreeModel<ElementType> target,
      @NotNull MatchMode mode) {
    source.checkLoaded();
    target.checkLoaded();
    this.source = source;
    this.target = target;
    this.mode = mode;
  }

  public void mapSelection() {
    EntryList<ElementType> selection = source.getState();
    EntryList sel = EntryList.create();
    for (TreeNode<ElementType> o : selection.getItems()) {
      TreeNode<ElementType> oo = o;
      // A selected source node with index 0 maps straight to the target's first row without
      // matching; if the target has no rows it takes the ancestor walk instead.
      if (oo.getIndex() == 0 && target.getRowCount() > 0) sel.add(target.getRow(0));
      else {
        // walk up the source ancestors until one of them has a match in the target
        while (oo != null) {
          TreeNode node = target.find(buildMatcher(oo));
          if (node != null) {
            sel.add(node);
            break;
          }
          // When neither the node nor any of its ancestors matches, it adds nothing to the new
          // selection.
          oo = oo.getParent();
        }
      }
    }
    target.setState(sel);
  }

  @NotNull
  private Predicate<TreeNode<ElementType>> buildMatcher(@NotNull TreeNode<ElementType> node) {
    if (mode == MatchMode.EQUALS) {
      ElementType source = node.getValue();
      // Uses ==, so equal but distinct value objects do not match.
      return v -> v.getValue() == source;
    } else {
      // match by the key each model maps its nodes to
      Object theirNodeValue = source.getValueAccessor().map(node);
      ElementIdMapper<ElementType, ?> localIdMapper = target.getValueAccessor();

      // The source key is computed once here; each target node's key is computed on every test.
      Predicate<TreeNode<ElementType>> result =
          v -> localIdMapper.map(v).equals(theirNodeValue);
      return result;
    }
  }
}
