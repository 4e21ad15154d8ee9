/*
 * A menu action that builds a new OptionValidationStep from the shared ServiceComponent and shows
 * it as the local-profiling setup dialog.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.wizard.OptionValidationStep;

public final class ProfileLocalAction extends AppAction {

    @NotNull
    private final ServiceComponent profiler;

    public ProfileLocalAction(@NotNull ServiceComponent profiler) {
        super();
        this.profiler = profiler;
        setName("Profile Local Java Server or Application...");
        setDescription("Enable profiling in a standalone Java server or application");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        // A fresh dialog is built on every perform, so no dialog state carries over between
        // openings.
        OptionValidationStep dialog = new OptionValidationStep(profiler);
        dialog.showDialog("Profile Local Application");
    }
}
