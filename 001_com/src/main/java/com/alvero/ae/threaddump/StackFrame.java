/*
 * Each tree node owns one list of children that callers append to, one at a time or in bulk.
 */
package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The common base class of the thread tree nodes.
 */
public abstract class StackFrame {
  private final @NotNull ArrayList<StackFrame> children = new ArrayList<>();

  /**
   * The live list is returned, not a copy, so callers such as ThreadItem.setStack can clear or
   * change it in place.
   */
  public @NotNull ArrayList<StackFrame> getChildren() {
    return children;
  }

  public void addChild(@NotNull StackFrame child) {
    children.add(child);
  }

  public void addChildren(@NotNull List<? extends StackFrame> children) {
    this.children.addAll(children);
  }
}
