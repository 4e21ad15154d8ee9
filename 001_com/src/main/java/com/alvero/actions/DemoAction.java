/*
 * Launches the bundled demo .NET application under the profiler and connects to it. When
 * performed, a background task finds the demo assembly in the install directory, starts a
 * profiling session that runs the .NET executable with that assembly, and then waits for the
 * session to connect.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.clr.DotNetProfilingController;
import com.alvero.injection.ServiceComponent;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.support.SessionUtils;
import com.alvero.support.SnapshotException;
import com.alvero.ui.BackgroundTask;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import java.io.File;
import java.util.Arrays;

public class DemoAction extends AppAction {
	@NotNull private final ServiceComponent application;
	@NotNull private final DotNetProfilingController dotNetSupport;
	
	public DemoAction(@NotNull ServiceComponent aApplication) {
		application=aApplication;
		dotNetSupport=aApplication.getClr();
	}

	@Override
	public void perform(@NotNull ActionContext aContext) {
		new BackgroundTask("Starting Demo...", 1, baseTask->{
			baseTask.setIndeterminate(true);
			
			File file = CommandBuilder.getInstallFile("samples/demo/Demo.dll");
			String demoDllPath=file.getAbsolutePath();
			
			baseTask.setStatusText("Launching Demo");
			String executable=dotNetSupport.getDotnetExecutable().getAbsolutePath();
			// The command is the dotnet executable followed by the assembly path, run in the
			// assembly's own directory with a fixed startup option string. An empty session id
			// means the launch failed and ends the task with an exception.
			String sessionId = dotNetSupport.startSession(Arrays.asList(executable, demoDllPath), file.getParent(), "alloc=heap_sampling,cpu=tracing,recursive");
			if (sessionId.isEmpty()) {
				throw new SnapshotException("Cannot run " + executable);
			}
			baseTask.setStatusText("Connecting to the Demo application");
			SessionUtils.waitForSession(application, baseTask, sessionId);
		});
	}
}
