/*
 * Path search from GC roots to the current selection. Because createSelector returns null,
 * FindPathsAction.perform shows no dialog and uses GcRootsSource as the start and the selected
 * object or set as the target. prepare enables the action only when a snapshot view and an object
 * selection are both present.
 */
package com.alvero.actions;

import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.search.PathSearchDialog;

public final class FindPathsFromGcRootsAction extends FindPathsAction {

    public FindPathsFromGcRootsAction(@NotNull ServiceComponent component) {
        super(component, "Find Paths from GC Roots", "find-paths-action.from-roots");
        setName("Paths from GC Roots{f}");
        setDescription("Find paths from GC roots to selected object(s)");
        setAcceleratorFromText("control P");
    }

    @Override
    protected PathSearchDialog createSelector() {
        return null;
    }

    @Override
    public void prepare(@NotNull ActionContext actionContext) {
        setEnabled(actionContext.hasData(MenuKeys.SNAPSHOT_VIEW)
                && ActionHelpers.hasObjectSelection(actionContext));
    }
}
