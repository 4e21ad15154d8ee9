/*
 * Menu action that only opens the Docker help topic with instructions for profiling inside a
 * Docker container; it launches nothing itself.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionKind;

import org.jetbrains.annotations.NotNull;

public final class DockerProfilingAction extends MenuAction {
    public DockerProfilingAction() {
        setText("Profile inside Docker Container");
        setShortDescription("Open instructions on how to profile inside Docker");
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        HelpAction.openHelpTopic(ActionKind.DOCKER);
    }
}
