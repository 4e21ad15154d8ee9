/*
 * Searches a heap snapshot for strings, char arrays or byte arrays that match a text pattern and
 * opens the hits in a new tab. It refuses Portable Heap Dumps, shows StringPatternDialog, and
 * stores its settings even when the dialog is cancelled. It then runs a StringQuery inside a
 * progress dialog, either over the current selection or over the snapshot's scratch set. The query
 * takes its pattern and options from AppSettings, and the result leaves the progress callback
 * through a FileFilterSelection holder. An empty result gives a message instead of a tab.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.graph.heap.query.StringQuery;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.ui.MemoryProfilingPanel;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.TabbedWindow;
import com.alvero.appcontext.TempDirs;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionSelections;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ae.find.StringPatternDialog;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileFilterSelection;

import org.jetbrains.annotations.NotNull;

public final class StringPatternSearchAction extends MenuAction {
    public static final boolean verbose = false;
    @NotNull
    private final AppComponent2 context;

    public StringPatternSearchAction(@NotNull AppComponent2 appComponent2) {
        if (appComponent2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.context = appComponent2;
        setText("Strings by Pattern...{S}");
        setShortDescription("Find strings, char arrays or byte arrays that match given text pattern");
        setAcceleratorText("control F");
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(ActionSelections.findSelectedObject(actionContext) != null);
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final TabbedWindow tabbedWindow = actionContext.require(PropertyKeys.TABBED_WINDOW);
        Database databasec = tabbedWindow.getDatabase();
        final HeapSnapshot snapshot = databasec.requireMemPart();
        // Portable Heap Dumps hold no string values, so the search stops before the dialog opens.
        if (snapshot.getSnapshotInfo().isPhd()) {
            Dialogs.showProductInfo("Search in strings is impossible: string values are unavailable in a Portable Heap Dump");
            return;
        }
        // May be null; the dialog is told whether a selection exists, and Checks.fail below is
        // called if searching in the selection is chosen when there is none.
        final HeapMarker selection = ActionSelections.selectionOf(snapshot, actionContext);
        final StringPatternDialog dialog = new StringPatternDialog(selection != null, this.context.getAppSettings());
        boolean ok = dialog.showDialog("Find Strings by Pattern").isOk();
        // Settings are stored before the OK check, so choices made in a cancelled dialog are kept
        // as well.
        dialog.storeSettings();
        if (!ok) {
            return;
        }
        // A lambda cannot assign a local variable, so the result goes through this holder and is
        // read after the progress dialog returns.
        final FileFilterSelection<HeapMarker> resultHolder = new FileFilterSelection<>();
        ProgressDialog progressDialog = new ProgressDialog("Looking for Strings...", 1, progress -> {
            HeapMarker scope;
            if (dialog.searchInSelection()) {
                if (selection == null) {
                    Checks.fail();
                }
                scope = selection;
            } else {
                scope = snapshot.getScratchSet();
            }
            // The scope size is captured once as the total for progress; for a scope of 10,000
            // objects each batch reports setProgress(batchSize, 10000).
            final int setSize = scope.size();
            AppSettings appSettings = StringPatternSearchAction.this.context.getAppSettings();
            // The encoding is passed only when useEncoding is on; otherwise null is passed.
            resultHolder.set(new StringQuery(scope, appSettings.pattern.getValue(), appSettings.matchCase.isEnabled(), false, appSettings.searchCharArrays.isEnabled(), appSettings.searchByteArrays.isEnabled(), appSettings.useEncoding.isEnabled() ? appSettings.encoding.getValue() : null, false) {
                @Override
                protected void onProgress(int batchSize) {
                    progress.setProgress(batchSize, setSize);
                }
            }.evaluate(snapshot));
        });
        // A nonzero result means the progress dialog did not finish normally, and the holder may
        // be unset, so nothing more is done.
        if (progressDialog.getResult() != 0) {
            return;
        }
        HeapMarker result = resultHolder.get();
        if (result.isEmpty()) {
            Dialogs.showProductInfo("No strings found");
            return;
        }
        TempDirs.beforeNewTab(actionContext);
        AppSettings appSettings = this.context.getAppSettings();
        // The pattern is read again from AppSettings for the label; a pattern abc gives "Pattern
        // 'abc'".
        tabbedWindow.addTab("Strings by pattern", new MemoryProfilingPanel(this.context, databasec, result, "Pattern '" + appSettings.pattern.getValue() + "'", MemoryProfilingPanel.SelectionMode.SELECT_REF_EXPLORER));
    }
}
