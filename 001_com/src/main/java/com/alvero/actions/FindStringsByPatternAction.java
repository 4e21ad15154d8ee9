/*
 * Finds strings, char arrays or byte arrays matching a text pattern and opens them in a new memory
 * tab. perform rejects Portable Heap Dumps and shows StringPatternDialog, which works on the
 * shared ProfilerContext from context.getAppSettings(). The BackgroundTask reads the pattern and
 * options back from that same object to build a StringMatchFilter over either the selection or all
 * objects. The matches return through a TimerHolder and are shown only if the task completed and
 * found something. The tab caption reads the pattern from the settings again.
 */
package com.alvero.actions;

import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfileData;
import com.alvero.marker.MemPartMarker;
import com.alvero.allocation.Heap;
import com.alvero.filter.StringMatchFilter;
import com.alvero.settings.ProfilerContext;
import com.alvero.support.TimerHolder;
import com.alvero.ui.ActionSupport;
import com.alvero.ui.MemoryView;
import com.alvero.ui.MemoryView.SelectMode;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.find.StringPatternDialog;
import com.alvero.ui.view.ViewContext;
import com.alvero.support.Dialogs;

public final class FindStringsByPatternAction extends AppAction {
    /**
     * Passed as the last StringMatchFilter argument; as a compile-time false it is fixed for every
     * search.
     */
    public static final boolean DEBUG = false;
    @NotNull
    private final ServiceComponent context;

    public FindStringsByPatternAction(@NotNull ServiceComponent context) {
        this.context = context;
        setName("Strings by Pattern...{S}");
        setDescription("Find strings, char arrays or byte arrays that match given text pattern");
        setAcceleratorFromText("control F");
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        ViewContext view = actionContext.get(MenuKeys.SNAPSHOT_VIEW);
        Database database = view.getDatabase();
        Heap heap = database.requireMemPart();

        ProfileData profileData = heap.getProfileData();
        // Without string values in a Portable Heap Dump the search cannot run, so it stops before
        // the dialog.
        if (profileData.isPhd()) {
            Dialogs.showInformationMessage(
                    "Search in strings is impossible: string values are unavailable in a Portable Heap Dump");
            return;
        }

        MemPartMarker selected = ActionHelpers.getSelectedObjects(heap, actionContext);

        StringPatternDialog dialog = new StringPatternDialog(selected != null, context.getAppSettings());
        boolean ok = dialog.showDialog("Find Strings by Pattern").isOk();
        // release runs whether the user pressed OK or cancelled, before the early return.
        dialog.release();
        if (!ok) return;

        TimerHolder<MemPartMarker> holder = new TimerHolder<MemPartMarker>();
        BackgroundTask task = new BackgroundTask("Looking for Strings...", 1, progress -> {
            MemPartMarker input = dialog.isUseSelection() ? Preconditions2.requireNonNull(selected) : heap.getAllObjects();
            // The total is fixed once from the input's cardinality and is the denominator for
            // every progress update.
            final int total = input.getCardinality();
            ProfilerContext settings = context.getAppSettings();
            // Options come from the shared settings and not from the dialog. When limitEnabled is
            // off the limit is passed as null, and when it is on the limit value is passed.
            StringMatchFilter stringFilter = new StringMatchFilter(input, settings.pattern.getValue(),
                    settings.caseSensitive.isSelected(), false,
                    settings.wholeWord.isSelected(), settings.useRegex.isSelected(),
                    settings.limitEnabled.isSelected() ? settings.limit.getValue() : null, DEBUG) {
                @Override
                protected void reportProgress(int current) {
                    progress.update(current, total);
                }
            };
            holder.set(stringFilter.evaluate(heap));
        });

        // Any result other than COMPLETED returns here, before the holder is read.
        if (task.getResult() != BackgroundTask.COMPLETED) return;
        MemPartMarker marker = holder.get();

        if (marker.isEmpty()) {
            Dialogs.showInformationMessage("No strings found");
            return;
        }

        ActionSupport.recordAction(actionContext);

        // The settings are read again for the caption, so pattern "foo" gives "Pattern 'foo'".
        ProfilerContext settings = context.getAppSettings();
        view.getTabs().addTab("Strings by pattern", new MemoryView(context, database, marker,
                "Pattern '" + settings.pattern.getValue() + "'", SelectMode.SELECT_REF_EXPLORER));
    }

    @Override
    public void prepare(@NotNull ActionContext actionContext) {
        setEnabled(ActionHelpers.getSnapshot(actionContext) != null);
    }
}
