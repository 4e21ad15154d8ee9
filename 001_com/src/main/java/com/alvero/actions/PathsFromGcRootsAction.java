/*
 * Searches for paths from GC roots to the current selection. It returns no picker, which makes
 * PathsSearchAction skip the dialog and use GC roots as the source and the selected objects as the
 * target.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionSelections;
import com.alvero.ui.dialog.PickerPanel;

import org.jetbrains.annotations.NotNull;

public final class PathsFromGcRootsAction extends PathsSearchAction {
    public PathsFromGcRootsAction(@NotNull AppComponent2 appComponent2) {
        super(appComponent2, "Find Paths from GC Roots", "find-paths-action.from-roots");
        if (appComponent2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setText("Paths from GC Roots{f}");
        setShortDescription("Find paths from GC roots to selected object(s)");
        setAcceleratorText("control P");
    }

    @Override
    protected PickerPanel createPicker() {
        // Null sends the base class into the branch that builds the from and to queries itself.
        return null;
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Enablement is decided entirely by ActionSelections.canSearchFromRoots.
        setEnabled(ActionSelections.canSearchFromRoots(actionContext));
    }
}
