/*
 * Opens an allocations panel for the currently selected heap objects. The objects are gathered
 * into a new marker, either from a single selected index or from the context's object set. The
 * panel then goes in as a tab. prepare enables the action only when objects are selected and the
 * snapshot's allocation profiling mode is a tracking mode.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.AllocationModes;
import com.alvero.snapshot.Database;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.AllocationsPanel;
import com.alvero.ui.ObjectSelector;
import com.alvero.ui.TabUtils;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextHelper;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.view.ViewContext;

public final class SelectedObjectsAllocationsAction extends AppAction {

    public SelectedObjectsAllocationsAction() {
        setName("Selected Objects Allocations{A}");
        setDescription("View allocations of the selected objects");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        final ViewContext view = ctx.require(MenuKeys.VIEW);
        // The marker starts empty, so the panel receives only the objects marked below.
        final MemPartMarker marker = view.getDatabase().requireMemPart().newMarker();
        // a non-zero index identifies a single selected object
        final int objectIdx = ContextHelper.getSelectedIndex(ctx);
        if (objectIdx != 0) {
            marker.mark(objectIdx);
        } else {
            // UI action performed on a selected object
            final ObjectSelector selector = ctx.require(MenuKeys.OBJECT_SET);
            // With index 0, the ObjectSelector from the context writes its whole selection into
            // the marker.
            selector.fillMarker(marker);
        }
        // Focus is cleared before the new tab is added, instead of focusing a tab with the
        // context.
        TabUtils.clearFocus();
        view.getTabs().addTab("Allocations of selection",
                new AllocationsPanel(view.getWindow(), view.getDatabase(), marker));
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
        Database db = ContextHelper.getDatabase(ctx);
        // The null check on db comes before getAllocationProfilingMode. A context without a
        // database therefore disables the action instead of failing.
        setEnabled(ContextHelper.hasSelectedObjects(ctx) && db != null
                && AllocationModes.isTrackingMode(db.getAllocationProfilingMode()));
    }
}
