/*
 * Expands further tree levels automatically after the user expands a node. Once install registers
 * it as the tree's expansion listener, each expansion on an idle view walks down from the expanded
 * element while the current node has exactly one child that passes the filter. It then expands the
 * deepest child reached. The walk is bounded by maxDepth, and the expanding flag makes the
 * listener ignore the expansion events that its own expandItem call raises.
 */
package com.alvero.ak.table;

import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.util.function.Predicate;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AutoExpander<ElementType> implements TreeExpansionListener {
    @NotNull
    private final DataView<ElementType> tree;
    /**
     * Set only while expandItem runs, so the expansion events fired by that call return early
     * instead of starting a second walk.
     */
    private boolean expanding;
    /**
     * Counts the expanded node itself, so the walk descends at most maxDepth - 1 levels below it.
     */
    private int maxDepth;
    @NotNull
    private Predicate<ElementType> filter;


    public AutoExpander(@NotNull DataView<ElementType> tree) {
        this.maxDepth = TreeSettings.maxDepth;
        this.filter = MathUtils.acceptAll();
        this.tree = tree;
    }

    /**
     * Nothing is expanded automatically until this is called, because the constructor does not
     * register the listener.
     */
    public void install() {
        tree.getTree().addTreeExpansionListener(this);
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public void setMaxDepth(int maxDepth) {
        if (maxDepth <= 0) {
            Checks.assertionFailed();
        }
        this.maxDepth = maxDepth;
    }

    @NotNull
    public Predicate<ElementType> getFilter() {
        Predicate<ElementType> filter = this.filter;
        if (filter == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return filter;
    }

    public void setFilter(@NotNull Predicate<ElementType> filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.filter = filter;
    }

    // Follows a chain of single matching children, limited by the maximum depth
    @Nullable
    private ElementType findTarget(@Nullable ElementType item) {
        ElementTree<ElementType> treeModel = tree.getTreeModel();

        ElementType target = null;
        ElementType element = item;
        // depth is raised before the test, so with maxDepth 3 the loop descends at depth 1 and 2
        // and stops at depth 3, going two levels down; with maxDepth 1 it returns null without
        // reading any children.
        int depth = 0;
        while (true) {
            depth++;
            if (depth >= maxDepth) {
                break;
            }
            ElementType[] children = treeModel.getChildren(element);
            // The walk stops at a leaf, at a node with two or more children, or at a lone child
            // the filter rejects; target then holds the last accepted child, or null if none was
            // accepted.
            if (children.length != 1 || !matches(children[0])) {
                break;
            }
            element = children[0];
            target = element;
        }

        return target;
    }

    private boolean matches(@Nullable ElementType element) {
        // A null child counts as a match without calling the filter.
        return element == null || filter.test(element);
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        if (expanding) {
            return;
        }
        if (!tree.isIdle()) {
            return;
        }

        TreePath path = event.getPath();
        ElementType element = tree.getTreeModel().getElement(path);
        ElementType target = findTarget(element);
        if (target != null) {
            expanding = true;
            // The finally block clears the flag even if expandItem throws, so later expansions are
            // still handled.
            try {
                tree.expandItem(target);
            }
            finally {
                expanding = false;
            }
        }
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
    }
}
