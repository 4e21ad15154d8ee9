/*
 * Menu action that opens the remote profiling wizard for a remote Java server or application,
 * keeping the application component only to hand it to the wizard, whose button is titled "Profile
 * Remote Application".
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.connection.wizard.RemoteProfilingWizard;
import com.alvero.di.AppComponent2;

import org.jetbrains.annotations.NotNull;

/** "Profile remote application" */
public class RemoteApplicationAction extends MenuAction {

    private @NotNull final AppComponent2 context;

    public RemoteApplicationAction(@NotNull AppComponent2 context) {
        this.context = context;

        setText("Profile Remote Java Server or Application...");
        setShortDescription("Profile remote application");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        new RemoteProfilingWizard(context).addButton("Profile Remote Application");
    }
}
