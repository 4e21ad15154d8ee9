/*
 * A check-box menu action that mirrors and toggles the collapsed flag of the current filter set.
 * beforeAction copies the flag into the checked state before the item is shown. performAction
 * writes the negated checked state back through FilterManager and then calls saveAll on the
 * SaveManager.
 */
package com.alvero.actions;

import com.alvero.di.SaveManager;
import com.alvero.ui.FilterManager;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class HideSuccessiveCallsAction extends MenuAction {
    @NotNull
    private final FilterManager filterState;
    @NotNull
    private final SaveManager viewRefresher;

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Reading the flag here each time keeps the check mark in step with changes made to the
        // filter set elsewhere.
        setChecked(this.filterState.getFilterSet().collapsed);
    }

    public HideSuccessiveCallsAction(@NotNull FilterManager filterState2, @NotNull SaveManager viewRefresher2) {
        super(MenuAction.Kind.CHECK);
        if (filterState2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (viewRefresher2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.filterState = filterState2;
        this.viewRefresher = viewRefresher2;
        setText("Apply Filters{A}");
        setShortDescription("Whether successive calls of filtered methods should be hidden");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The new collapsed value is the negation of the checked state as seen at this point, and
        // saveAll follows only after the flag is set.
        this.filterState.setCollapsed(!isChecked());
        this.viewRefresher.saveAll();
    }
}
