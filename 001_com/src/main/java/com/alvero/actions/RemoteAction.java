/*
 * Menu action that opens the connection wizard for profiling a remote application, handing the
 * wizard the service component it was built with.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.broker.wizard.ConnectionStepList;
import com.alvero.injection.ServiceComponent;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public class RemoteAction extends AppAction {
	@NotNull private final ServiceComponent application;
	
	public RemoteAction(@NotNull ServiceComponent aApplication) {
		application=aApplication;
		
		setName("Profile Remote Java Server or Application...");
		setDescription("Profile remote application");
	}
	
	@Override
	public void perform(@NotNull ActionContext aContext) {
		new ConnectionStepList(application).showWizard("Profile Remote Application");
	}
}
