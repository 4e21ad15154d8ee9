package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.Runner;
import com.alvero.ui.methodlist.MethodNode;
import com.alvero.ae.tree.ActionGroup;

/**
 * Runner for the method selected in a callee tree.
 */
public final class CalleeQueryRunner implements Runner {
  /**
   * The session the callee tree was built for; createContext and execute read profile data from
   * it.
   */
  private final @NotNull ProfilingSession graph;
  private final @NotNull MethodInfo method;
  private final @NotNull MemPartMarker target;
  private final @Nullable2 PooledMarker scope;

  /**
   * Creates a callee query runner for the selected tree node.
   *
   * @param group the action group containing the tree node and graph
   *              context.
   * @return a {@link CalleeQueryRunner} on success, or {@code null} if
   *         the model is not a callee tree or nothing is selected.
   */
  public static @Nullable2 CalleeQueryRunner of(
      @NotNull ActionGroup<? extends MethodNode> group) {
    // Any other model yields null, so callers can offer this runner only where a callee tree is
    // shown.
    if (group.getDataModel() instanceof CalleeTree tree) {
      MethodNode node = group.getSelectedItem();
      // The tree must already hold a selected method when a node is selected; a missing one fails
      // here rather than later in execute.
      return node == null ? null : new CalleeQueryRunner(
        tree.getGraph(), node.method, Preconditions2.requireNonNull(tree.getSelectedMethod()),
        tree.getRootNode());
    }
    else {
      return null;
    }
  }

  public CalleeQueryRunner(@NotNull ProfilingSession graph, @NotNull MethodInfo method,
      @NotNull MemPartMarker target, @Nullable2 PooledMarker scope) {
    this.graph = graph;
    this.method = method;
    this.scope = scope;
    this.target = target;
  }

  @Override
  public String getTitle() {
    return HeapPaths.describeAllocation(method, false);
  }

  @Override
  public String getDescription() {
    return HeapPaths.describeAllocation(method, true);
  }

  /**
   * The caller owns the returned marker and must close it; execute does so with
   * try-with-resources.
   */
  public @NotNull PooledMarker createContext() {
    ProfileData profile = graph.getContext();
    PooledMarker result = profile.createSummary();
    HeapPaths.markInstances(profile, method, result);
    // Without a scope every marked instance of the method is kept; with one, only those also
    // inside the scope remain.
    if (scope != null) result.intersect(scope);
    return result;
  }

  public void execute(@NotNull MemPartMarker memPart) {
    ProfileData profile = graph.requireMemPart().getContext();
    // The marker is closed even if marking descendants or members throws.
    try (PooledMarker result = createContext()) {
      HeapPaths.markDescendants(profile, result);
      HeapPaths.markMembers(target, result, null, memPart);
    }
  }

  @Override
  public void run(@NotNull MemPartMarker memPart) {
    execute(memPart);
  }
}
