/*
 * A tree node naming a class, with a flag that is set when the object on the path was itself a
 * class. Equality and hash use only the vertex and that flag, not the children, so recordPath can
 * find an existing sibling with indexOf and merge paths into it.
 */
package com.alvero.alloc;

import com.alvero.util2.MathUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class DominatorNode implements Reference {

  @NotNull
  private final ClassName vertex;
  private final boolean direct;

  /**
   * Mutable and public; recordPath appends to it while it builds the tree.
   */
  public final ArrayList<DominatorNode> children = new ArrayList<>();

  public DominatorNode(@NotNull ClassName vertex, boolean direct) {this.vertex = vertex; this.direct = direct;}

    @NotNull
    public final ClassName getVertex() {
        return vertex;
    }

    public boolean isDirect() {return direct;}

  @Override
  public boolean equals(Object o) {
    if (this == o) { return true; }

    if (o == null || getClass() != o.getClass()) { return false; }

    DominatorNode that = (DominatorNode)o;

    if (direct != that.direct) { return false; }

    return vertex.equals(that.vertex);

  }

  @Override
  public int hashCode() {
    return MathUtils.combineHash(vertex.hashCode(), direct ? 1 : 0);
  }
}
