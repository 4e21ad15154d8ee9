/*
 * Base for adapters that publish a component's selection as context values. The constructor stores
 * the view and registers four suppliers with ComponentContextFactory, each of which resolves the
 * current selection when called. Subclasses supply the selection by overriding getSelectedNode and
 * getSelectedItem, which return null here. The public getters derive a call frame, source
 * location, row or heap sample from them.
 */
package com.alvero.ak.alloc;

import com.alvero.graph.CallFrame;
import com.alvero.graph.CodePoint;
import com.alvero.graph.HeapSample;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;

import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public
abstract class ViewBase<ViewType extends JComponent> {

  @NotNull protected final ViewType view;

  public ViewBase(@NotNull ViewType view) {
    this.view = view;
    // Runs from the constructor, so an override executes before any subclass field initializers.
    registerListeners();
  }

  protected void registerListeners() {
    ComponentContextFactory.put(view, PropertyKeys.snapshot, this::getSelectedMethod);
    ComponentContextFactory.put(view, PropertyKeys.snapshotState, this::getSourceLocation);
    ComponentContextFactory.put(view, PropertyKeys.selection, this::getCallTreeNode);
    ComponentContextFactory.put(view, PropertyKeys.eventInfo, this::getNodeInfo);
  }

  @Nullable
  protected AllocationEntry getSelectedNode() {
    return null;
  }

  @Nullable
  protected CodePoint getSelectedItem() {
    return null;
  }

  @Nullable
  public static CallFrame methodOf(@NotNull Supplier<AllocationEntry> getNode) {
    AllocationEntry node = getNode.get();
    if (node == null) return null;
    Object data = node.data;
    if (data instanceof CallFrame) return (CallFrame)data;
    return null;
  }

  @Nullable
  public CallFrame getSelectedMethod() {
    return methodOf(this::getSelectedNode);
  }

  @Nullable
  public CodePoint getSourceLocation() {
    // An explicitly selected item wins; otherwise the point of the selected PlainRow is used, or
    // null if there is none.
    CodePoint item = this.getSelectedItem();
    if (item != null) return item;
    PlainRow node = this.getCallTreeNode();
    return node != null ? node.point : null;
  }

  @Nullable
  public PlainRow getCallTreeNode() {
    AllocationEntry node = this.getSelectedNode();
    if (node == null) return null;
    Object data = node.data;
    if (data instanceof PlainRow) {
      return (PlainRow)data;
    }
    return null;
  }

  @Nullable
  public HeapSample getNodeInfo() {
    AllocationEntry entryNode = getSelectedNode();
    if (entryNode == null) return null;
    return entryNode.owner;
  }
}
