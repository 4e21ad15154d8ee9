/*
 * Opens a new ObjectSetsDialog for editing object set definitions on each perform, passing it the
 * PreferenceStore and ObjectSetModel received in the constructor; the action keeps only those two
 * references.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.ObjectSetModel;
import com.alvero.ui.ObjectSetsDialog;

public final class ObjectSetsAction extends AppAction {

    private final @NotNull PreferenceStore model;
    private final @NotNull ObjectSetModel definitions;

    public ObjectSetsAction(
        final @NotNull PreferenceStore model,
        final @NotNull ObjectSetModel definitions
    ) {
        this.model = model;
        this.definitions = definitions;

        setName("Sets of Objects...{O}");
        setDescription("Edit definitions of sets of objects");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        new ObjectSetsDialog(model, definitions).open("Sets of Objects");
    }
}
