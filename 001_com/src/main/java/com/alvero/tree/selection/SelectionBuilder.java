/*
 * Fluent builder that copies a source tree model's expanded branches and selection onto a target
 * model and returns the target itself, changed in place. Source and target must both be set before
 * compute, or requireNonNull in the getters throws. compute first runs SelectionPropagator to
 * expand matching target nodes, then loads the target and maps the selection with SelectionMapper
 * in MAPPER mode.
 */
package com.alvero.tree.selection;

import com.alvero.tree.model.FilteredTreeModel;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectionBuilder<ElementType> {
  @Nullable
  private FilteredTreeModel<ElementType> source;
  @Nullable
  private FilteredTreeModel<ElementType> target;
  /**
   * Handed to the propagator; when true and the target has exactly one root, that root is expanded
   * even if no source root matches it.
   */
  private boolean singleRoot;

  @NotNull
  public FilteredTreeModel<ElementType> getSource() {
    return Objects.requireNonNull(this.source);
  }

  @NotNull
  public SelectionBuilder<ElementType> setSource(FilteredTreeModel<ElementType> source) {
    this.source = source;
    return this;
  }

  @NotNull
  public FilteredTreeModel<ElementType> getTarget() {
    return Objects.requireNonNull(this.target);
  }

  @NotNull
  public SelectionBuilder<ElementType> setTarget(FilteredTreeModel<ElementType> target) {
    this.target = target;
    return this;
  }

  @NotNull
  public SelectionBuilder<ElementType> setSingleRoot(boolean singleRoot) {
    this.singleRoot = singleRoot;
    return this;
  }

  @NotNull
  public FilteredTreeModel<ElementType> compute() {
    FilteredTreeModel<ElementType> sourceModel = getSource();
    FilteredTreeModel<ElementType> targetModel = getTarget();

    SelectionPropagator<ElementType> propagator = new SelectionPropagator<>(sourceModel, targetModel);

    propagator.setSingleRoot(singleRoot);

    // Phase 1: carry the expanded state of the source over to the target
    propagator.markTargets();

    // Phase 2: carry the selection over to the target
    targetModel.ensureLoaded();
    // The target is loaded just above because this constructor calls checkLoaded on both models.
    SelectionMapper<ElementType> selectionMapper =
        new SelectionMapper<>(sourceModel, targetModel, SelectionMapper.MatchMode.MAPPER);
    selectionMapper.mapSelection();

    return targetModel;
  }
}
