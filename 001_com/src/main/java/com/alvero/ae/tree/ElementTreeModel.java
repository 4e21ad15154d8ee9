/*
 * Adapts an AbstractListModel to Swing's TreeModel, so a JTree can show it. Node queries map each
 * node through asElement and read the source's visible children. Changes the source reports are
 * passed on to the registered TreeModelListeners. An added element becomes a treeNodesChanged
 * event on that element's path, while afterChange becomes treeStructureChanged on the root path,
 * so listeners reload the whole tree. Editing node values through the tree is unsupported.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class ElementTreeModel<T> implements TreeModel {
  @NotNull
  private final AbstractListModel<T> source;
  @NotNull
  private final ArrayList<TreeModelListener> listeners;

  ElementTreeModel(@NotNull AbstractListModel<T> source) {
    this.listeners = new ArrayList();
    this.source = source;
    // Registered once in the constructor, so listeners added later still receive every event the
    // source reports from then on.
    this.source.addListener(new AbstractListModel.TreeListener<T>() {
      public void onElementAdded(@NotNull AbstractListModel<T> source, @NotNull T elem) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (elem == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        TreePath path = ElementTreeModel.this.source.getPath(elem);
        // Inside the anonymous listener "this" is that listener, so it becomes the event source
        // rather than the tree model.
        TreeModelEvent modelEvent = new TreeModelEvent(this, path);
        Iterator iterator = ElementTreeModel.this.listeners.iterator();

        while(iterator.hasNext()) {
          TreeModelListener listener = (TreeModelListener)iterator.next();
          listener.treeNodesChanged(modelEvent);
        }
      }

      public void afterChange(@NotNull AbstractListModel<T> source, AbstractListModel.ChangeType change) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (change == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // Every change type is handled the same way: the root path tells listeners to rebuild the
        // whole tree.
        TreeModelEvent modelEvent = new TreeModelEvent(this, ElementTreeModel.this.source.getRootPath());
        Iterator iterator = ElementTreeModel.this.listeners.iterator();

        while(iterator.hasNext()) {
          TreeModelListener listener = (TreeModelListener)iterator.next();
          listener.treeStructureChanged(modelEvent);
        }

      }
    });
  }

  @NotNull
  private T toElement(Object object) {
    // Unchecked cast: no type check happens here, since the generic type is erased.
    return (T) object;
  }

  public Object getRoot() {
    return this.source.root;
  }

  public Object getChild(Object parent, int index) {
    // The children array is fetched again on each call; an index outside it throws
    // ArrayIndexOutOfBoundsException.
    return this.source.getVisibleChildren(this.source.asElement(parent))[index];
  }

  public final int getChildCount(Object parent) {
    // Reads the same visible children as getChild, so counts and indices agree.
    return this.source.getVisibleChildren(this.source.asElement(parent)).length;
  }

  public boolean isLeaf(Object node) {
    return this.source.isLeaf(this.source.asElement(node));
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
    // Trees built on this model cannot commit edited values; any edit attempt throws.
    throw new UnsupportedOperationException();
  }

  public int getIndexOfChild(Object parent, Object child) {
    return this.source.indexOf(this.source.asElement(parent), this.toElement(child));
  }

  public final void addTreeModelListener(@NotNull TreeModelListener treeModelListener) {
    if (treeModelListener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Rejecting duplicates ensures each listener receives each event once.
    Preconditions2.requireFalse(this.listeners.contains(treeModelListener));
    this.listeners.add(treeModelListener);
  }

  public final void removeTreeModelListener(@NotNull TreeModelListener treeModelListener) {
    if (treeModelListener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // ArrayList.remove leaves the list unchanged when the listener was never added.
    this.listeners.remove(treeModelListener);
  }
}
