/*
 * Builds one ClassTablePanel on demand and refreshes it with a saver taken from the action
 * context. createComponent takes the panel from the supplier once per tab. After that, update
 * hands each later context to the same panel through refreshAsync.
 */
package com.alvero.selection;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.Saver;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.tabs.Tab;

import java.util.function.Supplier;

import javax.swing.JComponent;

public final class ClassesTab extends Tab {

  private final @NotNull Supplier<ClassTablePanel> panelSupplier;
  private @Nullable2 ClassTablePanel panel;

  public ClassesTab(@NotNull Supplier<ClassTablePanel> panelSupplier) {
    this("Classes", panelSupplier);
  }

  public ClassesTab(@NotNull String name, @NotNull Supplier<ClassTablePanel> panelSupplier) {
    super(name);
    setDescription("Classes for selection in the upper table");
    this.panelSupplier = panelSupplier;
  }

  @Override
  @Guarded
  public boolean isAvailable(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // A context with only the SAVER key passes this check, but update then builds a fresh Saver
    // from the snapshot, because update looks only for a saved one.
    return context.has(MenuKeys.SNAPSHOT) && (Saver.hasSaved(context) || context.has(MenuKeys.SAVER));
  }

  @Override
  @Guarded
  public @NotNull JComponent createComponent(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // Fails if a panel already exists, so a tab instance creates its component at most once;
    // calling update before createComponent fails on the null panel.
    Preconditions2.requireNull(panel);
    panel = Preconditions2.requireNonNull(panelSupplier.get());
    update(context);
    return panel;
  }

  @Override
  public void update(@NotNull ActionContext context) {
    ProfilingSession snapshot = context.get(MenuKeys.SNAPSHOT);
    Saver saver = Saver.hasSaved(context) ? Saver.fromContext(context) : new Saver(snapshot);
    Preconditions2.requireNonNull(panel).refreshAsync(saver);
  }

  @Override
  public boolean updatesInPlace() {
    // Later selections refresh the panel through update instead of building a new one.
    return true;
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return "Nothing selected in the upper table";
  }
}
