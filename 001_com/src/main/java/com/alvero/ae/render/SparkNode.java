/*
 * A node of the tree that FlameLayout exposes: an optional element, an optional parent link and a
 * list of children, plus layout values (x, y, width, color index) and visible and underZoom flags
 * that other code sets. The getEntry, getValue and getAnchorEntry methods all return getElement.
 * The no-argument constructor makes a node with no element, no parent and no children.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;

public final class SparkNode<ElementType> {
  @Nullable2 private final ElementType element;
  @Nullable2 private final SparkNode<ElementType> parent;

  @NotNull private final ArrayList<SparkNode<ElementType>> children;
  private int x;
  private int y;
  private int width;
  private int colorIdx;
  private boolean visible = true;
  private boolean underZoom = false;

  public SparkNode() {
    this(null, null, new ArrayList<>(0));
  }

  public SparkNode(
      @Nullable2 ElementType element,
      @Nullable2 SparkNode<ElementType> parent,
      @NotNull ArrayList<SparkNode<ElementType>> children) {
    this.element = element;
    this.parent = parent;
    // The list is stored as given, and getChildren returns that same list, so adding to it from
    // outside changes this node's children.
    this.children = children;
  }

  @Nullable2
  public final ElementType getElement() {
    return element;
  }

  @Nullable2
  public final ElementType getEntry() { return getElement(); }

  public final ElementType getValue() { return getElement(); }

  public final ElementType getAnchorEntry() { return getElement(); }

  @NotNull
  public final ElementType getElementOrThrow() {
    // Fails through Preconditions2.requireNonNull when the node has no element, as a node from the
    // no-argument constructor does.
    return Preconditions2.requireNonNull(element);
  }

  @Nullable2
  public final SparkNode<ElementType> getParent() {
    return parent;
  }

  @NotNull
  public final SparkNode<ElementType> getParentOrThrow() {
    return Preconditions2.requireNonNull(parent);
  }

  @Nullable2
  public final ElementType getParentElement() {
    // Null both for a node with no parent and for a parent that itself has no element.
    return parent != null ? parent.getElement() : null;
  }

  @NotNull
  public final ArrayList<SparkNode<ElementType>> getChildren() {
    return children;
  }

  @NotNull
  public final ArrayList<ElementType> getChildElements() {
    ArrayList<ElementType> elements = new ArrayList<>(children.size());
    for (SparkNode<ElementType> child : children) {
      // Uses getElementOrThrow, so one child without an element makes the whole call fail;
      // toString calls this too.
      elements.add(child.getElementOrThrow());
    }
    return elements;
  }

  public final int getX() {
    return x;
  }

  public final void setX(int x) {
    this.x = x;
  }

  public final int getY() {
    return y;
  }

  public final void setY(int y) {
    this.y = y;
  }

  public final int getWidth() {
    return width;
  }

  public final void setWidth(int value) {
    width = value;
  }

  public final int getColorIdx() {
    return colorIdx;
  }

  public final void setColorIdx(int value) {
    colorIdx = value;
  }

  public final boolean isVisible() {
    return visible;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final boolean isVisibleInHierarchy() {
    // Walks up through the parents and returns false at the first hidden node; e.g. a visible node
    // whose grandparent is hidden yields false, and a visible root yields true.
    SparkNode<ElementType> root = this;
    while (root != null) {
      if (!root.isVisible()) return false;
      root = root.getParent();
    }
    return true;
  }

  public final boolean isUnderZoom() {
    return underZoom;
  }

  public final void setUnderZoom(boolean underZoom) {
    this.underZoom = underZoom;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Spark{");
    sb.append("element=").append(element).append("; ");
    sb.append("parent=").append(parent != null ? parent.getElement() : null).append("; ");
    sb.append("children=")
        .append(getChildElements().toString())
        .append("; ");
    sb.append("x=").append(x).append("; ");
    sb.append("y=").append(y).append("; ");
    sb.append("width=").append(width).append("; ");
    sb.append("colorIdx=").append(colorIdx).append("; ");
    sb.append("visible=").append(visible).append("; ");
    sb.append("underZoom=").append(underZoom);
    sb.append('}');
    return sb.toString();
  }
}
