package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.injection.SaveManager;
import com.alvero.preferences.PreferenceStore;
import com.alvero.ui.FiltersDialog;
import com.alvero.ui.MainFrame;

/**
 * Opens the filters dialog with the frame, save manager and preference store from construction.
 */
public final class FiltersAction extends AppAction {

    private final @NotNull MainFrame frame;
    private final @NotNull SaveManager directory;
    private final @NotNull PreferenceStore model;

    public FiltersAction(
        final @NotNull MainFrame frame,
        final @NotNull SaveManager directory,
        final @NotNull PreferenceStore model
    ) {
        this.frame = frame;
        this.directory = directory;
        this.model = model;

        setName("Filters...{F}");
        setDescription("Focus on your own application code by filtering out internals of used libraries and frameworks");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        // A new dialog on each invocation, so it always reflects the current preferences.
        new FiltersDialog(frame, directory, model).open("Filters");
    }
}
