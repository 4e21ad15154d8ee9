/*
 * Opens a new FilterListPanel, titled Filters, on every perform, passing it the FilterManager,
 * SaveManager and PreferenceStore given to the constructor; the action holds only those three
 * references and no state of its own.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.injection.SaveManager;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.FilterListPanel;
import com.alvero.ui.FilterManager;

public final class FiltersAction extends AppAction {

    private final @NotNull FilterManager frame;
    private final @NotNull SaveManager directory;
    private final @NotNull PreferenceStore model;

    public FiltersAction(
        final @NotNull FilterManager frame,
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
        // A fresh panel each time, so nothing from an earlier opening is reused by this action.
        new FilterListPanel(frame, directory, model).open("Filters");
    }
}
