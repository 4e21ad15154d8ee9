/*
 * Adapts an ElementTree to Swing's TreeModel. The root is the tree's root marker, and child,
 * count, leaf and index queries unwrap the parent object to an element and ask the ElementTree.
 * The constructor hands the ElementTree a listener through performAction that turns each added
 * node into a treeNodesChanged event for that node's path and each completed change into a
 * treeStructureChanged event for the root path. Both events go to every registered
 * TreeModelListener in registration order. Editing through valueForPathChanged is not supported.
 */
package com.alvero.ak.table;

import com.alvero.util2.Checks;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link TreeModel} implementation that manages and exposes the data of a {@link ElementTree}
 * structure.
 */
final class TreeNodeModel<T> implements TreeModel {
    @NotNull
    private final ElementTree<T> nodes;

    /**
     * Listeners in registration order; addTreeModelListener asserts against duplicates so each one
     * is notified once per event.
     */
    @NotNull
    private final ArrayList<TreeModelListener> listeners;

    TreeNodeModel(@NotNull ElementTree<T> nodes) {
        if (nodes == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.listeners = new ArrayList<TreeModelListener>();
        this.nodes = nodes;
        this.nodes.performAction(new ElementTree.Listener<T>() {
            @Override
            public void onAdded(@NotNull ElementTree<T> tree, @NotNull T node) {
                if (tree == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                if (node == null) {
                    throw new IllegalArgumentException("Parameter 2 must not be null");
                }
                TreePath path = TreeNodeModel.this.nodes.getPath(node);
                // The event source is the anonymous listener, not this model.
                TreeModelEvent event = new TreeModelEvent(this, path);
                for (TreeModelListener listener : listeners) {
                    listener.treeNodesChanged(event);
                }
            }

            @Override
            public void onAfterChange(@NotNull ElementTree<T> tree, @NotNull ElementTree.Change change) {
                if (tree == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                if (change == null) {
                    throw new IllegalArgumentException("Parameter 2 must not be null");
                }
                // Every change is reported as a restructure from the root, so the JTree reloads
                // the whole tree rather than one branch.
                TreeModelEvent event = new TreeModelEvent(this, TreeNodeModel.this.nodes.getRootPath());
                for (TreeModelListener listener : listeners) {
                    listener.treeStructureChanged(event);
                }
            }
        });
    }

    @NotNull
    private T castNode(Object o) {
        return (T)o;
    }

    @Override
    public Object getRoot() {
        return nodes.rootMarker;
    }

    @Override
    public Object getChild(Object parent, int index) {
        final T parent1 = nodes.unwrapElement(parent);
        Object[] children = nodes.getChildren(parent1);
        // An index outside the children array throws ArrayIndexOutOfBoundsException.
        return children[index];
    }

    @Override
    public final int getChildCount(Object parent) {
        final T parent1 = nodes.unwrapElement(parent);
        return nodes.getChildren(parent1).length;
    }

    @Override
    public boolean isLeaf(Object node) {
        return nodes.isLeaf(nodes.unwrapElement(node));
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Only the parent is unwrapped; the child is passed as is, as getChild returns it.
        return nodes.indexOf(nodes.unwrapElement(parent), castNode(child));
    }

    @Override
    public final void addTreeModelListener(@NotNull TreeModelListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (listeners.contains(listener)) {
            Checks.assertionFailed();
        }
        listeners.add(listener);
    }

    @Override
    public final void removeTreeModelListener(@NotNull TreeModelListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }
}
