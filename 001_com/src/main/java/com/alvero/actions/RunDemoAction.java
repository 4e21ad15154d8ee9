/*
 * Launches the bundled Demo.dll through the dotnet executable with profiling and opens a session
 * for it, all inside one progress task.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.di.AppComponent2;
import com.alvero.clr.ClrProfilingController;
import com.alvero.tools.CommandLineBuilder;
import com.alvero.ui.ProgressDialog;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.SessionUtils;

import java.io.File;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** Run bundled Demo from samples/demo/Demo.dll */
public class RunDemoAction extends MenuAction {

    private @NotNull final AppComponent2 context;
    private @NotNull final ClrProfilingController clrSettings;

    public RunDemoAction(@NotNull AppComponent2 context) {
        this.context = context;
        this.clrSettings = context.getClrRegistry();
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
        new ProgressDialog(
            "Starting Demo...",
            1,
            progress -> {
                progress.setIndeterminate(true);

                // The relative path is resolved by CommandLineBuilder, and its parent folder
                // becomes the working directory of the launched process.
                File demoFile = CommandLineBuilder.resolveFile("samples/demo/Demo.dll");
                String fileName = demoFile.getAbsolutePath();

                progress.setDescription("Launching Demo");
                String dotnetExeName = clrSettings.findDotnetExecutable().getAbsolutePath();

                // The command line is [dotnet path, Demo.dll path], and the option string is fixed
                // at "tracing,alloc_each=10" rather than read from any saved preference.
                String pid =
                        clrSettings.launchProfiledProcess(
                                Arrays.asList(dotnetExeName, fileName), demoFile.getParent(), "tracing,alloc_each=10");
                // An empty process id aborts the task, and the message names the dotnet executable
                // rather than the demo file.
                if (pid.isEmpty()) {
                    throw new FileAccessException("Cannot run " + dotnetExeName);
                }

                progress.setDescription("Connecting to the Demo application");

                SessionUtils.openWhenReady(context, progress, pid);
            });
    }
}
