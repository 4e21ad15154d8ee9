/*
 * Base for views built from an ActionContext selection. Each subclass decides whether it applies
 * to a context and builds its Swing component, while this class holds the fixed name, an optional
 * list of action items and default hooks. createWrappedComponent passes the built component
 * through UsageStatistics.withClassName, tagged with the runtime subclass.
 */
package com.alvero.ak.overview;

import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.context.ActionContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ViewProvider {
    @NotNull
    private final String name;
    /**
     * Starts as an empty immutable list until setItems replaces it, as WebApplicationsView does in
     * its constructor.
     */
    @NotNull
    private List<? extends ActionInfo> items = List.of();

    protected ViewProvider(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public final String getName() {
        //noinspection ConstantConditions
        return name;
    }

    @NotNull
    public abstract String getEmptyMessage();

    /**
     * Defaults to the description, so a subclass overrides this only to show a different tooltip.
     */
    @Nullable
    public String getTooltipText() {
        return getDescription();
    }

    @Nullable
    public abstract String getDescription();

    @NotNull
    public List<? extends ActionInfo> getItems() {
        //noinspection ConstantConditions
        return items;
    }

    public void setItems(@NotNull List<? extends ActionInfo> items) {
        this.items = items;
    }

    public abstract boolean isApplicable(@NotNull ActionContext ca);

    @NotNull
    public abstract JComponent createComponent(@NotNull ActionContext ca);

    @NotNull
    public JComponent createWrappedComponent(@NotNull ActionContext ca) {
        //noinspection ConstantConditions
        return UsageStatistics.withClassName(createComponent(ca), getClass());
    }

    /**
     * Null means no computed action; CalleesView returns one only for large snapshots.
     */
    @Nullable
    public ComputedAction getAction() {
        return null;
    }

    @Nullable
    public Icon getIcon() {
        return null;
    }

    public interface ComputedAction {
        @NotNull
        ActionInfo getTarget();
        @NotNull
        String getLabel();
        @Nullable
        Icon loadIcon();
    }

    /**
     * Returns a new list in the original order and leaves the input as is. Instances of
     * BackTracesView and ThreadStateView are dropped, while ThreadBackTracesView, a separate
     * class, is kept.
     */
    public static ArrayList<ViewProvider> filterSupported(List<ViewProvider> providers) {
        ArrayList<ViewProvider> filtered = new ArrayList<>();
        for (ViewProvider provider : providers) {
            if (provider instanceof BackTracesView || provider instanceof ThreadStateView) {
                continue;
            }
            filtered.add(provider);
        }
        return filtered;
    }
}
