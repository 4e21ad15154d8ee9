/*
 * Finds objects whose persistent ID lies in an inclusive range, where either end may be left open,
 * and opens them in a new memory tab. perform turns away vanilla HPROF snapshots and Portable Heap
 * Dumps with a message naming the format, then reads the bounds from PersistentIdDialog. A
 * BackgroundTask walks the heap's id-to-index pairs and marks each matching index in a fresh
 * marker. That marker returns to perform through a TimerHolder and is shown, unless it is empty.
 */
package com.alvero.actions;

import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfileData;
import com.alvero.marker.MemPartMarker;
import com.alvero.allocation.Heap;
import com.alvero.support.TimerHolder;
import com.alvero.ui.ActionSupport;
import com.alvero.ui.MemoryView;
import com.alvero.ui.MemoryView.SelectMode;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.find.PersistentIdDialog;
import com.alvero.ui.view.ViewContext;
import com.alvero.support.Dialogs;

public final class FindObjectsByPersistentIdAction extends AppAction {
    @NotNull
    private final ServiceComponent context;

    public FindObjectsByPersistentIdAction(@NotNull ServiceComponent context) {
        this.context = context;
        setName("Objects by Persistent ID...");
        setDescription("Find objects with particular persistent IDs");
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        ViewContext view = actionContext.get(MenuKeys.SNAPSHOT_VIEW);
        Database database = view.getDatabase();
        Heap heap = database.requireMemPart();
        ProfileData profileData = heap.getProfileData();
        // Either format lacks persistent IDs; the second half of the message is chosen by which of
        // the two checks matched.
        if (profileData.isHprofVanilla() || profileData.isPhd()) {
            Dialogs.showInformationMessage("The persistent object IDs are a feature of AlveRo Java Profiler\n" + "and are available in the profiler format snapshots only.\n\n" +
                    (profileData.isHprofVanilla() ? "They are not available in a HPROF snapshot." : "They are not available in a Portable Heap Dump."));
            return;
        }

        MemPartMarker selection = ActionHelpers.getSelectedObjects(heap, actionContext);
        PersistentIdDialog dialog = new PersistentIdDialog(selection != null, context.getRegistry());
        if (!dialog.showDialog("Find Objects by Persistent ID").isOk()) return;

        // Each bound is a nullable Long, and null leaves that side open: from = 100 with to = null
        // matches every id of 100 or more.
        final Long from = dialog.fromId;
        final Long to = dialog.toId;

        TimerHolder<MemPartMarker> holder = new TimerHolder<MemPartMarker>();
        new BackgroundTask("Looking for Objects...", 0, progress -> {
            // Choosing the selection assumes it was non-null, which the dialog learned from its
            // first argument.
            MemPartMarker input = dialog.isUseSelection() ? Preconditions2.requireNonNull(selection) : heap.getAllObjects();

            // The output starts as an empty heap marker and receives only the indexes that pass.
            final MemPartMarker output = heap.newMarker();
            heap.objectPairs.forEach((id, index) -> {
                // An index is marked only when its id passes both bounds and the index is set in
                // the input. With from = 10 and to = 20, id 15 at index 7 marks 7 if input has 7,
                // while id 25 is skipped. The lambda returns true for every pair, matched or not.
                if ((from == null || id >= from) && (to == null || id <= to) && input.isSet(index)) {
                    output.mark(index);
                }
                return true;
            });

            holder.set(output);
        });

        MemPartMarker marker = holder.get();

        if (marker.isEmpty()) {
            Dialogs.showInformationMessage("No objects found");
            return;
        }

        // Recording happens only after a non-empty result.
        ActionSupport.recordAction(actionContext);
        view.getTabs().addTab("Objects with IDs", new MemoryView(context, database, marker, "Objects with IDs", SelectMode.SELECT_REF_EXPLORER));
    }

    @Override
    public void prepare(@NotNull ActionContext actionContext) {
        setEnabled(ActionHelpers.getSnapshot(actionContext) != null);
    }
}
