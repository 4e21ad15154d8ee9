/*
 * Opens a memory view of the objects retained by the current selection. perform takes one of two
 * paths. For a single selected object id it marks that object. Otherwise it collects the context's
 * object set into a marker, and stops with a message if the set is empty. Both paths run retained
 * analysis on the marker, record usage, and add a tab with the retained set and its size.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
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

public final class RetainedObjectsAction extends AppAction {

    @NotNull
    private final ServiceComponent session;

    public RetainedObjectsAction(@NotNull ServiceComponent session) {
        this.session = session;
        setName("Retained Objects{t}");
        setDescription("View objects retained by the selected objects");
        setAcceleratorFromText("shift F4");
    }

    /**
     * Collapses any run of repeated "Retained by " prefixes to one. "Retained by Retained by
     * Retained by X" becomes "Retained by X", so titles do not grow when the action is applied to
     * an earlier retained view.
     */
    private static String stripRetainedPrefix(String text) {
        final String prefix = "Retained by ";
        while (text.startsWith(prefix + prefix)) {
            text = text.substring(prefix.length());
        }
        return text;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        ActionTarget target = context.get(MenuKeys.TARGET);
        Database database = target.getSource();
        Heap heap = database.requireMemPart();
        int selectedObjectId = ActionContextUtils.selectedObjectId(context);
        // A nonzero id means a single selected object; zero means the selection is read from the
        // object set.
        if (selectedObjectId != 0) {
            String shortName = heap.describeObject(selectedObjectId);
            MemPartMarker markedSet = heap.newMarker();
            markedSet.mark(selectedObjectId);
            MemPartMarker retained = heap.retainedAnalysis().retainedBy(markedSet);
            ActionUsage.record(context);
            // When Heap.PRECOMPUTED is set, the size is looked up for the object directly.
            // Otherwise it is computed from the retained marker.
            target.getTabs().addTab("Retained by " + shortName,
                    new MemoryView(session, database, retained, Heap.PRECOMPUTED ? heap.retainedSizeOf(selectedObjectId) : heap.retainedAnalysis().retainedSize(retained),
                            "Retained by object " + shortName));
        } else {
            MemPartMarker markedSet = heap.newMarker();
            ObjectSet objectSet = context.get(MenuKeys.OBJECT_SET);
            objectSet.collect(markedSet);
            // An empty object set shows a message and opens no tab.
            if (markedSet.isEmpty()) {
                Dialogs.showInformationMessage("No objects to open");
                return;
            }
            MemPartMarker retained = heap.retainedAnalysis().retainedBy(markedSet);
            long retainedSize = heap.retainedAnalysis().retainedSize(retained);
            ActionUsage.record(context);
            target.getTabs().addTab(stripRetainedPrefix("Retained by " + objectSet.getTitle()),
                    new MemoryView(session, database, retained, retainedSize, stripRetainedPrefix("Retained by " + objectSet.getDescription())));
        }
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
        setEnabled(ActionContextUtils.hasSelection(context));
    }
}
