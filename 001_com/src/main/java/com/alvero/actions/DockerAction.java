/*
 * Menu action that only opens the help page with instructions for profiling inside a Docker
 * container; it keeps no state and starts nothing itself.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionManager;
import com.alvero.ui.ActionResources;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public final class DockerAction extends AppAction {
	public DockerAction() {
		setName("Profile inside Docker Container");
		setDescription("Open instructions on how to profile inside Docker");
	}
	
	@Override
	public void perform(@NotNull ActionContext aContext) {
		ActionManager.openHelp(ActionResources.DOCKER_INSTRUCTIONS);
	}
}
