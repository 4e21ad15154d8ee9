/*
 * A mutable tree node holding an element, a parent link, children that stay absent until loaded,
 * the row index and depth set by the row builder, an expanded flag and a cached filter result.
 * Setters return the node so calls can be chained. Null children mean "not loaded" while an empty
 * list means "loaded, none", and hasChildren tells these apart rather than testing for a non-empty
 * list.
 */
package com.alvero.tree.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeNode<ElementType> {
    @NotNull
    public static <T> TreeNode<T> create() {
        return new TreeNode<>();
    }

    @NotNull
    private TreeNode<ElementType> copyFields() {
        // Shallow copy: the children are not copied and the parent still points into the source
        // tree.
        return TreeNode.<ElementType>create()
                .setParent(parent)
                .setValue(value)
                .setIndex(index)
                .setLevel(myLevel)
                .setExpanded(expanded)
                .setFilterResult(filterResult);
    }

    @NotNull
    public TreeNode<ElementType> deepCopy() {
        // Each copied child is re-parented to the copy, while the copy at the top keeps the source
        // node's parent.
        TreeNode<ElementType> copy = copyFields();
        List<TreeNode<ElementType>> originalChildren = this.children;
        // Unloaded children stay unloaded in the copy rather than becoming an empty list.
        if(originalChildren != null) {
            int size = originalChildren.size();
            ArrayList<TreeNode<ElementType>> copyChildren = new ArrayList<>(size);
            for(int i = 0; i < size; i++) {
                TreeNode<ElementType> copyChild = originalChildren.get(i).deepCopy();
                copyChild.setParent(copy);
                copyChildren.add(copyChild);
            }
            copy.setChildren(copyChildren);
        }
        return copy;
    }

    private TreeNode() {
    }

    @Nullable
    private ElementType value;
    @Nullable
    private TreeNode<ElementType> parent;

    @NotNull
    public ElementType getValue() {
        // Throws NullPointerException when no value has been set.
        return Objects.requireNonNull(value);
    }

    @NotNull
    public TreeNode<ElementType> setValue(@Nullable ElementType value) {
        this.value = value;
        return this;
    }

    @Nullable
    public TreeNode<ElementType> getParent() {
        return parent;
    }

    @NotNull
    public TreeNode<ElementType> requireParent() {
        return Objects.requireNonNull(parent);
    }

    @NotNull
    public TreeNode<ElementType> setParent(@Nullable TreeNode<ElementType> parent) {
        this.parent = parent;
        return this;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * -1 until the row builder assigns a position in the flattened rows.
     */
    private int index = -1;

    public int getIndex() {
        return index;
    }

    @NotNull
    public TreeNode<ElementType> setIndex(int index) {
        this.index = index;
        return this;
    }

    private int myLevel;

    public int getLevel() {
        return myLevel;
    }

    @NotNull
    public TreeNode<ElementType> setLevel(int level) {
        this.myLevel = level;
        return this;
    }

    @NotNull
    public List<TreeNode<ElementType>> getPath() {
        ArrayList<TreeNode<ElementType>> list = new ArrayList<>();
        // Walks parent links upward and then reverses, so the list starts at the root and ends
        // with this node.
        for(TreeNode<ElementType> node = this; node != null; node = node.getParent()) {
            list.add(node);
        }
        Collections.reverse(list);
        return list;
    }

    public boolean areAncestorsExpanded() {
        // A root has no ancestors and always returns true.
        for(TreeNode<ElementType> parent = getParent(); parent != null; parent = parent.getParent()) {
            if(!parent.isExpanded()) return false;
        }
        return true;
    }

    // First node on the path from the root that is not expanded (or this node)
    @NotNull
    public TreeNode<ElementType> getDeepestVisible() {
        TreeNode<ElementType> result = null;
        List<TreeNode<ElementType>> path = getPath();
        for(int i = 0, size = path.size(); i < size; i++) {
            TreeNode<ElementType> child = path.get(i);
            result = child;
            // Example: for path R (expanded), A (collapsed), B, this returns A; if every node on
            // the path is expanded it returns this node, and the path always contains this node so
            // the result is never null.
            if(!child.expanded) break;
        }
        return Objects.requireNonNull(result);
    }

    @Nullable
    private List<TreeNode<ElementType>> children;

    public boolean hasChildren() {
        return this.children != null;
    }

    @NotNull
    public List<TreeNode<ElementType>> getChildren() {
        List<TreeNode<ElementType>> children = this.children;
        return children != null ? children : List.of();
    }

    @NotNull
    public TreeNode<ElementType> setChildren(@Nullable List<TreeNode<ElementType>> children) {
        // Passing null marks the children as not loaded again; otherwise each child's parent is
        // set to this node.
        this.children = children;
        int count = children != null ? children.size() : 0;
        for(int i = 0; i < count; i++) {
            children.get(i).setParent(this);
        }
        return this;
    }

    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    @NotNull
    public TreeNode<ElementType> setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    @Nullable
    private Boolean filterResult;

    @Nullable
    public Boolean getFilterResult() {
        return filterResult;
    }

    @NotNull
    public TreeNode<ElementType> setFilterResult(@Nullable Boolean filterResult) {
        this.filterResult = filterResult;
        return this;
    }
}
