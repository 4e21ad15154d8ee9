/*
 * Opens a GC Roots tab over the selected snapshot's heap, and is enabled only when a selection
 * exists and its database has a heap part.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.Heap;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.roots.view.GcRootsView;
import com.alvero.ui.view.ViewContext;
import com.alvero.ae.welcome.TabBuilder;

/**
 * Shown views:
 * <ol>
 * <li>GC Roots</li>
 * </ol>
 */
public final class GcRootsAction extends AppAction {
  @NotNull
  private final ServiceComponent snapshot;

  public GcRootsAction(@NotNull ServiceComponent snapshot) {
    this.snapshot = snapshot;
    setName("GC Roots{R}");
    setDescription("View garbage collector roots");
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    ViewContext selection = ctx.get(MenuKeys.SELECTION);
    // The selection is checked for null before its database is read, so a context without a
    // selection disables the action instead of throwing.
    setEnabled(selection != null && selection.getDatabase().getMemPart() != null);
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    ViewContext selection = ctx.get(MenuKeys.SELECTION);
    // prepare enables the action only when a heap part exists, so requireMemPart expects one here;
    // the heap is captured once and used by the content supplier.
    Heap heap = selection.getDatabase().requireMemPart();
    TabBuilder.create()
        .named("GC Roots")
        .withContent(() -> new GcRootsView(snapshot, heap).createComponent())
        .attachTo(selection.getTabs());
  }
}
