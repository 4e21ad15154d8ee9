/*
 * Finds heap objects whose chosen primitive field holds a value within a range, and opens them in
 * a new memory tab. perform rejects Portable Heap Dumps, then uses the current object selection
 * and selected field to fill in FieldValueDialog. After OK it runs a ColumnScanner in a
 * BackgroundTask over either the selection or every object. The scan result passes back to perform
 * through a TimerHolder, and the range bounds are used in the tab caption. prepare enables the
 * action only while a snapshot is present.
 */
package com.alvero.actions;

import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.FieldRef;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfileData;
import com.alvero.marker.MemPartMarker;
import com.alvero.allocation.Heap;
import com.alvero.filter.ColumnScanner;
import com.alvero.support.TimerHolder;
import com.alvero.ui.ActionSupport;
import com.alvero.ui.MemoryView;
import com.alvero.ui.MemoryView.SelectMode;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.search.FieldValueDialog;
import com.alvero.ui.search.FieldValueDialog.FieldValueRange;
import com.alvero.ui.view.ViewContext;
import com.alvero.support.Dialogs;

public final class FindObjectsByFieldValueAction extends AppAction {
    /**
     * Supplies the preference registry to the dialog and is handed on to the MemoryView that shows
     * the result.
     */
    @NotNull
    private final ServiceComponent context;

    public FindObjectsByFieldValueAction(@NotNull ServiceComponent context) {
        this.context = context;
        setName("Objects by Field Value...");
        setDescription("Find objects having particular primitive field values");
        setAcceleratorFromText("control shift F");
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        ViewContext view = actionContext.get(MenuKeys.SNAPSHOT_VIEW);
        Database database = view.getDatabase();
        Heap heap = database.requireMemPart();

        ProfileData profileData = heap.getProfileData();
        // A Portable Heap Dump carries no primitive values, so the search stops here, before any
        // dialog is shown.
        if (profileData.isPhd()) {
            Dialogs.showInformationMessage(
                    "Search in fields is impossible: primitive values are unavailable in a Portable Heap Dump");
            return;
        }

        // The dialog is told only whether this selection exists; the background step later assumes
        // it is non-null whenever "use selection" was chosen.
        MemPartMarker all = ActionHelpers.getSelectedObjects(heap, actionContext);
        FieldRef selectedField = actionContext.get(MenuKeys.FIELD);

        final FieldValueDialog dialog =
                new FieldValueDialog(all != null, selectedField != null ? selectedField.getName() : null, context.getRegistry());
        if (!dialog.showDialog("Find Objects by Field Value").isOk()) return;

        final FieldValueRange range = dialog.range;
        Preconditions2.requireNonNull(range.validate());
        TimerHolder<MemPartMarker> holder = new TimerHolder<MemPartMarker>();
        // perform reads the holder right after building the task, so it relies on the task having
        // finished by then.
        new BackgroundTask("Looking for Objects...", 0, progress -> {
            MemPartMarker input = dialog.isUseSelection() ? Preconditions2.requireNonNull(all) : heap.getAllObjects();
            // The anonymous scanner forwards each reportProgress(sofar, total) call to the task's
            // progress bar; filterByValues returns the marker of matching objects.
            holder.set(new ColumnScanner() {
                @Override
                protected void reportProgress(int sofar, int total) {
                    progress.update(sofar, total);
                }
            }.filterByValues(input, dialog.fieldName, range));
        });
        MemPartMarker marker = holder.get();

        // Nothing is recorded and no tab opens when the scan matched no objects.
        if (marker.isEmpty()) {
            Dialogs.showInformationMessage("No objects found");
            return;
        }

        // Both bounds become text for the caption: low 5 and high 5 give "value equal to 5", while
        // low 1 and high 10 give "value in range [1; 10]".
        final String from = Preconditions2.requireNonNull(range.low).toString();
        final String to = Preconditions2.requireNonNull(range.high).toString();

        // The action is recorded only on this success path, after the empty-result check.
        ActionSupport.recordAction(actionContext);
        view.getTabs().addTab("Objects by value", new MemoryView(context, database, marker,
                "Objects with field '" + dialog.fieldName + "' " + (from.equals(to)
                        ? " value equal to " + from
                        : " value in range [" + from + "; " + to +
                        ']'), SelectMode.SELECT_REF_EXPLORER));
    }

    @Override
    public void prepare(@NotNull ActionContext actionContext) {
        setEnabled(ActionHelpers.getSnapshot(actionContext) != null);
    }
}
