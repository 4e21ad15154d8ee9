/*
 * Hosts the owner thread table as a tab. createView must run first: it takes a panel from the
 * supplier exactly once and performs an initial update. perform then requires that panel, and
 * pushes each new context into it as a binding plus an optional class filter.
 */
package com.alvero.monitors;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.Binding;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tabs.ViewTab;

import java.util.function.Supplier;

import javax.swing.JComponent;

class OwnerThreadPanel extends ViewTab {
    @NotNull private final Supplier<OwnerThreadsPanel> threadSupplier;
    @Nullable2 private OwnerThreadsPanel panel;

    public OwnerThreadPanel(@NotNull Supplier<OwnerThreadsPanel> threadSupplier) {
        super("Owner thread");
        setDescription("Monitor owner thread for selection in the upper table");
        this.threadSupplier = threadSupplier;
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext actionContext) {
        Preconditions2.assertOnEventThread();
        // Applies only when the context has a snapshot plus at least one of a custom-font binding,
        // a label or a selection.
        return actionContext.has(MenuKeys.snapshot)
                &&
                (Binding.hasCustomFont(actionContext)
                        || actionContext.has(MenuKeys.label)
                        || actionContext.has(MenuKeys.selection)
                );
    }

    @Override
    public boolean supportsUpdate() {
        return true;
    }

    @Override
    @NotNull
    @Guarded
    public JComponent createView(@NotNull ActionContext actionContext) {
        Preconditions2.assertOnEventThread();
        // Fails if a panel already exists, so each tab instance builds its view only once.
        Preconditions2.requireNull(panel);
        panel = Preconditions2.requireNonNull(threadSupplier.get());
        perform(actionContext);

        OwnerThreadsPanel ownerThreadsPanel = panel;
        if (ownerThreadsPanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ownerThreadsPanel;
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        ProfilingSession snapshot = actionContext.require(MenuKeys.snapshot);
        // Uses the binding carried by the context when there is one, otherwise a binding on the
        // snapshot alone. The label, possibly null, becomes the class filter in refresh.
        Binding binding = (Binding.hasCustomFont(actionContext) ? Binding.create(actionContext) : new Binding(snapshot));
        Preconditions2.requireNonNull(panel).refresh(binding, actionContext.get(MenuKeys.label));
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "Nothing selected in the upper table";
    }
}
