/*
 * Opens a new memory view of the current object set with everything retained by the selected
 * objects removed. The starting set is the view's own objects or, if the view has none, all heap
 * objects; the retained set of the selection is subtracted and the rest is handed to a MemoryView
 * task on the view's task queue.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.context.SelectionHelper;
import com.alvero.ui.view.ViewContext;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.support.Dialogs;
import com.alvero.ui.ActionStates;
import com.alvero.ui.MemoryView;

public final class ExcludeRetainedAction extends AppAction {

    private final @NotNull ServiceComponent objectSet;

    public ExcludeRetainedAction(final @NotNull ServiceComponent objectSet) {
        this.objectSet = objectSet;

        setName("Exclude Retained Objects{x}");
        setDescription("View the current object set minus the retained set of the selected objects");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        final ViewContext view = context.get(MenuKeys.SELECTION);
        final Database database = view.getDatabase();
        final Heap memPart = database.requireMemPart();
        final MemPartMarker matcherMarker = SelectionHelper.getViewObjects(memPart, context);
        // subtract later works on the result of copy(), not on the marker held by the view or
        // heap.
        final MemPartMarker marker = matcherMarker != null ? matcherMarker.copy() : memPart.allObjects().copy();

        try (final MemPartMarker selectionMarker = SelectionHelper.getSelectedObjects(context, memPart)) {
            if (selectionMarker.isEmpty()) {
                Dialogs.showInformationMessage("No objects selected");
                return;
            }
            try (final MemPartMarker retained = memPart.retainedSets().retainedBy(selectionMarker)) {
                // Example: view {a, b, c, d} with selection a retaining {a, c, x} leaves {b, d}; x
                // was never in the view and has no effect.
                marker.subtract(retained);
            }
            if (marker.isEmpty()) {
                Dialogs.showInformationMessage("Nothing to open: no objects left after the exclusion");
                return;
            }

            // Both empty cases return before this, so the view is marked busy only when a task is
            // submitted. The marker is not closed here; it goes to the MemoryView.
            ActionStates.markBusy(context);
            view.tasks().submit("Excluding selection", new MemoryView(
                objectSet,
                database,
                marker,
                null,
                "Excluding selection"
            ));
        }
    }

    @Override
    public void prepare(final @NotNull ActionContext context) {
        setEnabled(context.has(MenuKeys.SELECTION) && SelectionHelper.hasSelection(context));
    }
}
