/*
 * Shows the methods that allocated the objects currently selected in the view above, and stays
 * visible even when it has nothing to list. createComponent builds a new AllocatorMethods source
 * and an AsyncGrid over it, then binds the source to a shared BehaviorSubject. refresh pushes a
 * new Selection, made from the context's state and object set, into that subject. Every push makes
 * the bound source recompute, and because a BehaviorSubject keeps its latest value, a grid bound
 * later still receives the most recent selection.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.grid.async.AsyncGrid;
import com.alvero.ui.view.SelectionView;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import javax.swing.JComponent;

public final class AllocatorMethodsView extends SelectionView {
  @NotNull
  private final ServiceComponent services;

  @NotNull
  private final BehaviorSubject<AllocatorMethods.Selection> selectionSubject = BehaviorSubject.create();

  public AllocatorMethodsView(@NotNull ServiceComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    super("Method list");
    setDescription("Methods that allocated the objects selected above");
    this.services = component;
  }

  @Override
  @NotNull
  public String getEmptyMessage() {
    return "Nothing to show for the selection above";
  }

  @Override
  public boolean isApplicable(@NotNull ActionContext actionContext) {
    if (actionContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Both keys are required because refresh reads both of them to build the Selection.
      return actionContext.has(MenuKeys.STATE) && actionContext.has(MenuKeys.OBJECT_SET);
    }
  }

  @Override
  public boolean isAlwaysVisible() {
    return true;
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull ActionContext actionContext) {
    if (actionContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      AllocatorMethods allocatorMethods = new AllocatorMethods(this.services);
      AsyncGrid grid = AsyncGrid.of(allocatorMethods);
      // The source is bound before refresh is called, so the first Selection built from this
      // context reaches the new grid; each call creates a fresh AllocatorMethods.
      allocatorMethods.bindSource(ObservableUtils.bindObservable(selectionSubject, grid));
      refresh(actionContext);

      if (grid != null) {
        return grid;
      } else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  @Override
  public void refresh(@NotNull ActionContext actionContext) {
    if (actionContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Each context change replaces the selection, and the subject emits it to every grid bound
      // so far.
      selectionSubject.onNext(new AllocatorMethods.Selection(actionContext.get(MenuKeys.STATE), actionContext.get(MenuKeys.OBJECT_SET)));
    }
  }
}
