package com.alvero.ak.render;

import com.alvero.util2.Checks;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node of a spark tree: holds an optional element, its parent link, its children and the layout
 * computed for drawing.
 */
public final class Spark<ElementType>
{
  // Constructors

  /** Constructor for Spark. */
  public Spark()
  {
    // Element-less, parent-less node with no children, as used for a root.
    this(null, null, new ArrayList<>(0));
  }


  /** Constructor for Spark. */
  public Spark(final @Nullable ElementType element, final @Nullable Spark<ElementType> parent, final @NotNull ArrayList<Spark<ElementType>> children)
  {
    this.element  = element;
    this.parent   = parent;
    this.children = children;
  }

  // Accessors


  /** Getter for element field. */
  public final @Nullable ElementType getElement()
  {
    return this.element;
  }


  /** Getter for element field. */
  public final @NotNull ElementType requireElement()
  {
    if (this.element == null)
    {
      // Callers use this only where an element must exist; a null element is treated as a broken
      // invariant.
      Checks.fail();
    }
    return this.element;
  }


  /** Getter for parent field. */
  public final @Nullable Spark<ElementType> getParent()
  {
    return this.parent;
  }


  /** Getter for parent field. */
  public final @NotNull Spark<ElementType> requireParent()
  {
    if (this.parent == null)
    {
      Checks.fail();
    }
    return this.parent;
  }


  /** Getter for parent element, resolving it through field. */
  public final @Nullable ElementType getParentElement()
  {
    // Null both for a root and for a parent that carries no element.
    return this.parent != null? this.parent.getElement() : null;
  }


  /** Getter for children field. */
  public final @NotNull ArrayList<? extends Spark<ElementType>> getChildren()
  {
    return this.children;
  }


  /** Getter for children elements, resolving them through field. */
  public final @NotNull ArrayList<ElementType> getChildElements()
  {
    final ArrayList<ElementType> result = new ArrayList<>(this.children.size());

    for (Spark<ElementType> sparkNode : this.children)
    {
      // Fails if any child lacks an element.
      result.add(sparkNode.requireElement());
    }

    return result;
  }


  /** Getter for posX field. */
  public final int getPosX()
  {
    return this.posX;
  }


  /** Setter for posX field. */
  public final void setPosX(final int posX)
  {
    this.posX = posX;
  }


  /** Getter for posY field. */
  public final int getPosY()
  {
    return this.posY;
  }


  /** Setter for posY field. */
  public final void setPosY(final int posY)
  {
    this.posY = posY;
  }


  /** Getter for width field. */
  public final int getWidth()
  {
    return this.width;
  }


  /** Setter for width field. */
  public final void setWidth(final int width)
  {
    this.width = width;
  }


  /** Getter for colorIdx field. */
  public final int getColorIdx()
  {
    return this.colorIdx;
  }


  /** Setter for colorIdx field. */
  public final void setColorIdx(final int colorIdx)
  {
    this.colorIdx = colorIdx;
  }


  /** Getter for visible field. */
  public final boolean isVisible()
  {
    return this.visible;
  }


  /** Setter for visible field. */
  public final void setVisible(final boolean visible)
  {
    this.visible = visible;
  }


  /** Checks if this node and all of its ancestors are visible. */
  public final boolean isVisibleInTree()
  {
    Spark<ElementType> sparkNode = this;
    // Walks up to the root; a single hidden ancestor hides the whole subtree. Cost grows with
    // depth.
    while (sparkNode != null)
    {
      if (!sparkNode.isVisible())
      {
        return false;
      }
      sparkNode = sparkNode.getParent();
    }
    return true;
  }


  /** Getter for underZoom field. */
  public final boolean isUnderZoom()
  {
    return this.underZoom;
  }


  /** Setter for underZoom field. */
  public final void setUnderZoom(final boolean underZoom)
  {
    this.underZoom = underZoom;
  }


  /** Overridden. */
  @Override
  public String toString()
  {
    final StringBuilder buf = new StringBuilder();
    buf.append("Spark{");
    buf.append("element=").append(this.element).append("; ");
    final ElementType parentElement = this.parent != null? this.parent.getElement() : null;
    buf.append("parent=").append(parentElement).append("; ");
    // Fails when any child has no element.
    buf.append("children=").append(this.getChildElements().toString()).append("; ");
    buf.append("x=").append(this.posX).append("; ");
    buf.append("y=").append(this.posY).append("; ");
    buf.append("width=").append(this.width).append("; ");
    buf.append("colorIdx=").append(this.colorIdx).append("; ");
    buf.append("visible=").append(this.visible).append("; ");
    buf.append("underZoom=").append(this.underZoom);
    buf.append('}');
    return buf.toString();
  }

  // Fields

  /** An element associated with this node. */
  private final @Nullable ElementType element;
  private final @Nullable Spark<ElementType> parent;
  /**
   * Held by reference and never copied, so changes made by the caller are seen here.
   */
  private final @NotNull ArrayList<Spark<ElementType>> children;
  /** X position of the rendered rectangle. */
  private int posX;
  /** Y position of the rendered rectangle. */
  private int posY;
  /** Rectangle width. */
  private int width;
  /** Index of the node's color pair. */
  private int colorIdx;
  /** Whether the node is visible. */
  private boolean visible = true;
  /** Whether the node lies under the zoomed node. */
  private boolean underZoom = false;
}
