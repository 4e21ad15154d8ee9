/*
 * Defines the "Back traces" view tab for a method selected in the upper table. It is applicable
 * when the context yields a selectable method tree. createView looks that method up again and
 * builds diff back traces over the stored trace sources, with CPU as the cost category.
 */
package com.alvero.ae.tabs;

import com.alvero.actions.BackTraceAction;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.ui.CostCategory;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;

import javax.swing.JComponent;

public final class BackTracesTab extends ViewTab {
  public static final @NotNull String NO_METHOD_MESSAGE = "No method is selected in the upper table";

  @NotNull
  private final ServiceComponent snapshot;
  @NotNull
  private final Database objectSet;
  @NotNull
  private final Metric[] traceSources;

  public BackTracesTab(@NotNull ServiceComponent snapshot,
                       @NotNull Database objectSet,
                       @NotNull Metric[] traceSources) {
    super("Back traces");
    setDescription("Back traces for method selected in the upper table");
    this.snapshot = snapshot;
    this.objectSet = objectSet;
    this.traceSources = traceSources;
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return NO_METHOD_MESSAGE;
  }

  @Override
  public @Guarded boolean isApplicable(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    return ContextQueries.findSelectableTree(context) != null;
  }

  @Override
  public @Guarded @NotNull JComponent createView(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // Repeats the lookup done in isApplicable, so callers are expected to check applicability
    // first; requireNonNull guards the case where no method is found.
    MethodInfo method = Preconditions2.requireNonNull(ContextQueries.findSelectableTree(context));
    return BackTraceAction.buildDiffBackTraces(snapshot, objectSet, traceSources, method, CostCategory.CPU);
  }
}
