/*
 * Models one row of a tree: a node carries an optional value, a parent link, an optional child
 * list and an expanded flag, and its setters return the node so calls chain. Visibility follows
 * the expanded flags along the parent chain, which getPath lists from the root and which
 * getLastVisibleAncestor and allAncestorsExpanded read. setChildren and deepCopy point each
 * child's parent link at the node that holds it.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import lombok.Getter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Getter
public final class Node<ElementType> {
  public static <T> @NotNull Node<T> create() {
    return new Node<>();
  }

  /**
   * Copies every field except children, so the copy still points at the same parent and holds the
   * same value object.
   */
  private @NotNull Node<ElementType> copyShallow() {
    return new Node<ElementType>()
        .setParent(parent)
        .setValue(value)
        .setIndex(index)
        .setLevel(level)
        .setExpanded(expanded)
        .setTag(tag);
  }

  /**
   * Recurses through the child lists and gives each copied child the new node as parent; values
   * are shared with the source, and the top copy keeps the source's parent without appearing in
   * that parent's child list.
   */
  public @NotNull Node<ElementType> deepCopy() {
    var result = copyShallow();
    var theChildren = children;
    if (children != null) {
      var numChildren = theChildren.size();
      var newChildren = new ArrayList<Node<ElementType>>(numChildren);
      for (int i = 0; i < numChildren; i++) {
        var c = theChildren.get(i).deepCopy();
        c.setParent(result);
        newChildren.add(c);
      }
      result.setChildren(newChildren);
    }
    return result;
  }

  private Node() {
  }

  private @Nullable2 ElementType value;
  private @Nullable2 Node<ElementType> parent;
  /**
   * Stays -1 until setIndex is called.
   */
  private int index = -1;
  private int level;
  @Nullable2
  private List<Node<ElementType>> children;
  private boolean expanded;
  private @Nullable2 Boolean tag;

  public @NotNull ElementType getValue() {
    return Preconditions2.requireNonNull(value);
  }

  public @NotNull Node<ElementType> setValue(@Nullable2 ElementType value) {
    this.value = value;
    return this;
  }

  public @Nullable2 Node<ElementType> getParent() {
    return parent;
  }

  public @NotNull Node<ElementType> requireParent() {
    return Preconditions2.requireNonNull(parent);
  }

  public @NotNull Node<ElementType> setParent(@Nullable2 Node<ElementType> parent) {
    this.parent = parent;
    return this;
  }

  public boolean isRoot() {
    return parent == null;
  }

  public int getIndex() {
    return index;
  }

  public @NotNull Node<ElementType> setIndex(int index) {
    this.index = index;
    return this;
  }

  public int getLevel() {
    return level;
  }

  public @NotNull Node<ElementType> setLevel(int level) {
    this.level = level;
    return this;
  }

  /**
   * Collects from this node up to the root, then reverses, so for root, a, b (each the parent of
   * the next), b.getPath() returns [root, a, b].
   */
  public @NotNull List<Node<ElementType>> getPath() {
    ArrayList<Node<ElementType>> result = new ArrayList<>();
    Node<ElementType> n = this;
    while (n != null) {
      result.add(n);
      n = n.getParent();
    }
    Collections.reverse(result);
    return result;
  }

  /**
   * The node itself counts too: with root and a expanded and b collapsed, b returns b; with a
   * collapsed, b returns a. The path always holds this node, so a result is always found.
   */
  public @NotNull Node<ElementType> getLastVisibleAncestor() {
    var path = getPath();
    Node<ElementType> result = null;
    // walking from the root, the first collapsed node hides everything below it
    var numPath = path.size();
    for (int i = 0; i < numPath; i++) {
      var n = path.get(i);
      result = n;
      if (!n.expanded) {
        break;
      }
    }
    return Preconditions2.requireNonNull(result);
  }

  /**
   * Unlike getLastVisibleAncestor, this ignores the node's own flag; a root returns true.
   */
  public boolean allAncestorsExpanded() {
    var n = getParent();
    while (n != null) {
      if (!n.isExpanded()) {
        return false;
      }
      n = n.getParent();
    }
    return true;
  }

  /**
   * True whenever a list is set, even an empty one.
   */
  public boolean hasChildren() {
    return children != null;
  }

  public @NotNull List<Node<ElementType>> getChildren() {
    var theChildren = children;
    return theChildren != null ? theChildren : List.of();
  }

  /**
   * Keeps the given list itself and sets only parent links; the children's index and level stay as
   * they were, and passing null leaves the old children's parents unchanged.
   */
  public @NotNull Node<ElementType> setChildren(@Nullable2 List<Node<ElementType>> children) {
    this.children = children;
    if (children != null) {
      for (int i = 0, numChildren = children.size(); i < numChildren; i++) {
        var c = children.get(i);
        c.setParent(this);
      }
    }
    return this;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public @NotNull Node<ElementType> setExpanded(boolean expanded) {
    this.expanded = expanded;
    return this;
  }

  public @Nullable2 Boolean getTag() {
    return tag;
  }

  public @NotNull Node<ElementType> setTag(@Nullable2 Boolean tag) {
    this.tag = tag;
    return this;
  }

  public @NotNull ElementType getElement() { return getValue(); }
}
