package com.alvero.ak.render;

/** Stateful class. Holds element currently being rendered, its configuration and additional information passed to renderer.*/
public final class NodeState<ElementType>
{
  // Constructors

  /** Constructor for NodeState. */
  public NodeState()
  {
    // Starts from the same defaults that reset restores, so a reused instance carries nothing
    // over.
    this.reset();
  }

  // Own methods


  /** Resets all properties to their defaults. */
  public final void reset()
  {
    this.element   = null;
    this.selected  = false;
    // -1 marks an unset index.
    this.index     = -1;
    this.underZoom = false;
    this.expanded  = false;
  }

  // Fields

  /** An element associated with this node. */
  public ElementType element;
  /** Whether the node is selected.*/
  public boolean selected;
  /** Whether the node is expanded.*/
  public boolean expanded;
  /** Index of the node; -1 when unset. */
  public int index;
  /** Whether the node lies under the zoomed node.*/
  public boolean underZoom;
}
