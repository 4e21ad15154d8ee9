/*
 * Starting from each object in the left query's result, walks outgoing references and marks each
 * node reached through objects of the right query, where every edge must satisfy the path steps.
 * Steps are built on each evaluation by matching each PathFilter's name to a class among the
 * snapshot's root ids, then turned into include and exclude masks over that class's fields. The
 * result marker doubles as the visited set: propagate runs rounds, visitNode recurses to depth
 * 1000 and defers deeper children to the next round, and acceptsEdge checks the steps for each
 * edge.
 */
package com.alvero.query.xml;

import app.hash.IntBuffer;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.NodeMarker;
import com.alvero.alloc.PathFilter;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.Checks;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReferencePathFilter extends Query {

  private final Query leftOperand;
  private final Query rightOperand;
  private final PathFilter[] steps;

  public ReferencePathFilter(Query leftOperand, Query rightOperand, PathFilter[] steps) {
    this.leftOperand = leftOperand;
    this.rightOperand = rightOperand;
    this.steps = steps;
  }

  @Override
	public final HeapMarker evaluate(@NotNull HeapSnapshot g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Shared by every propagate call, so nodes reached from an earlier origin are not walked
    // again.
    final HeapMarker result = g.newMarkSet();

    final HeapMarker leftOps = leftOperand.evaluate(g);
    final HeapMarker rightOps = rightOperand.evaluate(g);
    final PathStep[] filterSteps = buildSteps(g);

    for (BitMarkerIterator origins = leftOps.iterator(); origins.next();) {
      int i = origins.current();
      // propagate() expects a start node that has not been visited yet
      if (result.contains(i)) {
        continue;
      }
      propagate(g, i, result, rightOps, filterSteps);
    }
    return result;
  }

  /**
   * Each PathFilter takes the first root id whose class name equals its filter name; a filter that
   * matches no class adds no step and so restricts nothing.
   */
  private PathStep[] buildSteps(@NotNull HeapSnapshot g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ArrayList<PathStep> list = new ArrayList<>();
    for (PathFilter step : steps) {
      for (int ri : g.getRootIds()) {
        ClassInfo top = g.getClassInfo(ri);
        if (step.getFilterName().equals(top.getClassName())) {
          list.add(new PathStep(ri, step.getIncludes(), step.getExcludes(), g));
          break;
        }
      }
    }
    return list.toArray(new PathStep[0]);
  }

  /**
   * propagates selection through nodes accepted by filter
   *
   * @param g          graph
   * @param top        node to start from
   * @param propagated selection
   * @param destination objects through which propagation may continue
   * @param filter     describes edges to follow
   */
  private void propagate(@NotNull HeapSnapshot g, int top, @NotNull HeapMarker propagated, @NotNull HeapMarker destination, @NotNull PathStep[] filter) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (propagated == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (destination == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    if (top == 0) {
      Checks.fail();
    }
    if (propagated.contains(top)) {
      Checks.fail();
    }
    // True only during the first round, which lets the origin be marked even when the right query
    // excludes it; nodes deferred to later rounds must be in destination.
    boolean first_placeholder = true;
    IntBuffer toVisit = new IntBuffer();
    toVisit.add(top);
    while (!toVisit.isEmpty()) {
        /* visit all unvisited nodes from toVisit */
      int[] visiting2 = toVisit.toArray();
      toVisit.clear();
      for (int i : visiting2) {
        // A node can be deferred several times or be marked earlier in the same round, so this
        // check keeps visitNode from failing on an id that is already marked.
        if (!propagated.contains(i)) {
          visitNode(g, i, propagated, 0, toVisit, destination, filter,first_placeholder);
        }
      }
      first_placeholder=false;
    }
  }

  private void visitNode(@NotNull HeapSnapshot g, int top, @NotNull HeapMarker result, int depth, @NotNull IntBuffer notYetVisited, @NotNull HeapMarker destination, @NotNull PathStep[] filter, boolean ignorePathFilterRestrictionsForTop) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (result == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (notYetVisited == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    if (destination == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 7 must not be null");
    }
    if (result.contains(top)) {
      Checks.fail();
    }
    // Nodes outside destination are neither marked nor expanded, so the walk stops there.
    if (!destination.contains(top) && !ignorePathFilterRestrictionsForTop) {
      return;
    }
    // Marking before the child loop stops cycles, because a child that points back here fails the
    // contains check.
    result.mark(top);

    // Slots are scanned from last to first, and a zero reference id is skipped.
    for (int k = g.getRefCount(top) - 1; k >= 0; k--) {
      int kid = g.getRef(top, k);
      if (kid != 0 && !result.contains(kid) && acceptsEdge(top, k, g, filter)) {
        // Recursion is capped at depth 1000; a child at that depth goes to notYetVisited and
        // restarts at depth 0 in propagate's next round.
        if (depth < 1000) {
          visitNode(g, kid, result, depth + 1, notYetVisited, destination, filter, false);
        } else {
          notYetVisited.add(kid);
        }
      }
    }
  }

  /**
   * An edge is refused only when some step's isDominatedByValue check holds for the parent and
   * that step's accept rejects slot k; with no steps every edge passes.
   */
  protected boolean acceptsEdge(int parent, int k, @NotNull HeapSnapshot g, @NotNull PathStep[] filter) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    for (PathStep step : filter) {
      if (NodeMarker.isDominatedByValue(g, parent, step.getAttribute()) && !step.accept(k)) {
        return false;
      }
    }
    return true;
  }

  /**
   * One path step: a class id plus optional include and exclude masks, indexed by the field
   * position within that class.
   */
  public static final class PathStep {

    private final int attribute;

    /**
     * Null when the scope was empty, meaning no restriction of that kind.
     */
    @Nullable
    private final boolean[] includeMask;
    @Nullable
    private final boolean[] excludeMask;

    /**
     * @param g graph
     * @param attribute  class index whose fields the masks refer to
     * @param includeScope defines fields to include
     * @param excludeScope defines fields to exclude
     */
    public PathStep(int attribute, @NotNull String[] includeScope, @NotNull String[] excludeScope, @NotNull HeapSnapshot g) {
      if (includeScope == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (excludeScope == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      if (g == null) {
        throw new IllegalArgumentException("Parameter 4 must not be null");
      }
      if (attribute == 0) {
        Checks.fail();
      }
      // Assigned before the masks are built, because buildMask reads attribute to find the class
      // whose fields it lists.
      this.attribute = attribute;
      includeMask = buildMask(g, includeScope);
      excludeMask = buildMask(g, excludeScope);
    }

    @Nullable
    private boolean[] buildMask(@NotNull HeapSnapshot g, @NotNull String[] fieldNames) {
      if (g == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (fieldNames == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (fieldNames.length == 0) {
        return null;
      }
      ClassInfo ci = g.getClassInfo(attribute);
      final int fieldCount = ci.getFieldCount();
      boolean[] result = new boolean[fieldCount];
      // A field is set if any listed name equals it; names that match no field are ignored.
      for (int i = 0; i < fieldCount; i++) {
        String n = ci.getFieldName(i);
        for (String fn : fieldNames) {
          if (fn.equals(n)) {
            result[i] = true;
            break;
          }
        }
      }
      return result;
    }

    public int getAttribute() {
      return this.attribute;
    }

    /**
     * Slot numbers are one-based field positions, so slot 3 checks mask index 2. Slots below 1
     * pass only when there is no include mask.
     */
    public boolean accept(int fid) {
      if (fid < 1) {
        return includeMask == null;
      }

      fid--;
      if (includeMask != null) {
        // With an include mask, a slot past its end or not flagged in it is refused.
        if (fid >= includeMask.length) {
          return false;
        }
        if (!includeMask[fid]) {
          return false;
        }
      }
      // Exclusion applies only within the exclude mask's length; any slot beyond it passes.
      if (excludeMask != null && fid < excludeMask.length) {
        return !excludeMask[fid];
      }

      return true;
    }
  }

}
