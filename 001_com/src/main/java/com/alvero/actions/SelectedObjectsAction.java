/*
 * Opens a memory view of the currently selected objects. perform marks the single selected object
 * when its id is nonzero. Otherwise it delegates to openSelected, which collects the context's
 * object set. Both paths add a MemoryView tab on the action target.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.marker.MemPartMarker;
import com.alvero.allocation.Heap;
import com.alvero.ui.ActionUsage;
import com.alvero.ui.MemoryView;
import com.alvero.ui.ObjectSet;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContextUtils;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.workspace.ActionTarget;
import com.alvero.support.Dialogs;
import com.alvero.support.Strings;

public final class SelectedObjectsAction extends AppAction {

    public SelectedObjectsAction() {
        setName("Selected Objects{l}");
        setDescription("View selected objects");
        setAcceleratorFromText("F4");
    }

    /**
     * Shared with other callers: collects the set into a fresh marker and shows "No objects to
     * open" without a tab when it is empty. Otherwise it opens a tab titled by the set's title,
     * truncated to 128 characters.
     */
    public static void openSelected(@NotNull ObjectSet objectSet, @NotNull ActionTarget target, @NotNull Heap heap) {
        MemPartMarker markedSet = heap.newMarker();
        objectSet.collect(markedSet);
        if (markedSet.isEmpty()) {
            Dialogs.showInformationMessage("No objects to open");
            return;
        }
        ActionUsage.touch();
        target.getTabs().addTab(Strings.truncate(objectSet.getTitle(), 128),
                new MemoryView(target.getComponent(), target.getSource(), markedSet, objectSet.getDescription()));
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        ActionTarget target = context.get(MenuKeys.TARGET);
        Database database = target.getSource();
        Heap heap = database.requireMemPart();
        int selectedObjectId = ActionContextUtils.selectedObjectId(context);
        // A nonzero id means one object; zero falls through to the object-set path.
        if (selectedObjectId != 0) {
            String shortName = heap.describeObject(selectedObjectId);
            MemPartMarker markedSet = heap.newMarker();
            markedSet.mark(selectedObjectId);
            ActionUsage.record(context);
            target.getTabs().addTab("Object " + shortName,
                    new MemoryView(target.getComponent(), database, markedSet, "Object (" + shortName + ")"));
        } else {
            openSelected(context.get(MenuKeys.OBJECT_SET), target, heap);
        }
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
        setEnabled(ActionContextUtils.hasSelection(context));
    }
}
