/*
 * A toggle action that copies the filter set's collapse flag into its checked state when prepared.
 * When performed, it sets collapsing on the FilterManager and saves through the SaveManager.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.SaveManager;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.FilterManager;

public final class ApplyFiltersAction extends AppAction {

    @NotNull
    private final FilterManager session;

    @NotNull
    private final SaveManager filterManager;

    public ApplyFiltersAction(@NotNull FilterManager session, @NotNull SaveManager filterManager) {
        super(AppAction.ActionType.CHECK);
        this.session = session;
        this.filterManager = filterManager;
        setName("Apply Filters{A}");
        setDescription("Whether successive calls of filtered methods should be hidden");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        // Collapsing is set to the opposite of the checked state read here, so a checked state of
        // false gives setCollapsed(true).
        session.setCollapsed(!isChecked());
        // Saving right after each change stores the new collapse setting without a separate save
        // step.
        filterManager.saveAll();
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
        this.setChecked(this.session.getFilterSet().collapse);
    }
}
