/*
 * Ant task that starts the application server registered for the project at the Ant base directory
 * in profile mode. It resolves the base directory to an IDE project and checks its shared project
 * data for a web, EAR or EJB-module namespace. It then looks up the project's server instance and
 * requires a deployment manager whose class name matches one of five known suffixes. After
 * claiming the profiler provider, it starts the server through one of two reflectively found
 * startProfile overloads and polls until the server reports running. ProfilerSupport.ready is
 * cleared while the start runs and set back to true afterwards.
 */
package com.alvero.plugin.netbeans70;

import com.alvero.af.Timing;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.enterprise.deploy.spi.DeploymentManager;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.modules.j2ee.deployment.devmodules.api.Deployment;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.J2eeModuleProvider;
import org.netbeans.modules.j2ee.deployment.impl.ServerInstance;
import org.netbeans.modules.j2ee.deployment.impl.ServerRegistry;
import org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerServerSettings;
import org.netbeans.spi.project.AuxiliaryConfiguration;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * The task passes itself to startProfile as the Deployment.Logger for the server start.
 */
public final class ProfileServerTask extends Task implements Deployment.Logger {

    @Override
    public void execute() {
        FileObject projDir = FileUtil.toFileObject(getProject().getBaseDir());
        if (projDir == null) {
            throw new BuildException("Invalid project configuration");
        }
        // Refreshes the directory's FileObject so the project lookup below sees the directory's
        // current state on disk.
        projDir.refresh();

        final Project p;
        try {
            p = ProjectManager.getDefault().findProject(projDir);
        } catch (IOException e) {
            throw new BuildException("Cannot find project");
        }
        if (p == null) {
            throw new BuildException("Cannot find project (findProject returned null)");
        }
        final AuxiliaryConfiguration projCfg = p.getLookup().lookup(AuxiliaryConfiguration.class);
        if (projCfg == null) {
            throw new BuildException("Cannot find project configuration");
        }
        // Passing true asks for shared project data, and any one namespace is enough. Despite the
        // variable's name, EAR and EJB-module projects pass too.
        boolean isWeb = projCfg.getConfigurationFragment("data", "http://www.netbeans.org/ns/web-project/1", true) != null
            || projCfg.getConfigurationFragment("data", "http://www.netbeans.org/ns/web-project/2", true) != null
            || projCfg.getConfigurationFragment("data", "http://www.netbeans.org/ns/web-project/3", true) != null
            || projCfg.getConfigurationFragment("data", "http://www.netbeans.org/ns/j2ee-earproject/1", true) != null
            || projCfg.getConfigurationFragment("data", "http://www.netbeans.org/ns/j2ee-earproject/2", true) != null
            || projCfg.getConfigurationFragment("data", "http://www.netbeans.org/ns/j2ee-ejbjarproject/1", true) != null
            || projCfg.getConfigurationFragment("data", "http://www.netbeans.org/ns/j2ee-ejbjarproject/2", true) != null
            || projCfg.getConfigurationFragment("data", "http://www.netbeans.org/ns/j2ee-ejbjarproject/3", true) != null;
        if (!isWeb) {
            throw new BuildException("Only Web Projects can be profiled through <profileserver> task");
        }
        // The directory's owning project supplies the J2eeModuleProvider, whose server instance ID
        // picks the ServerInstance from the registry.
        final J2eeModuleProvider provider = FileOwnerQuery.getOwner(projDir).getLookup().lookup(J2eeModuleProvider.class);
        final ServerInstance serverInstance = ServerRegistry.getInstance().getServerInstance(provider.getServerInstanceID());
        final DeploymentManager dm = serverInstance.getDeploymentManager();
        if (dm == null) {
            throw new BuildException("Cannot detect Deployment Manager");
        }

        final String dmClassName = dm.getClass().getName();
        // Only the ending of the runtime class name is compared. For example, a class named
        // x.TomcatManager passes, and any other name stops the build with that name in the
        // message.
        if (!(dmClassName.endsWith("TomcatManager") || dmClassName.endsWith("SunDeploymentManager") || dmClassName.endsWith("Hk2DeploymentManager") || dmClassName.endsWith("JBDeploymentManager") || dmClassName.endsWith("WLDeploymentManager"))) {
            throw new BuildException("Unknown deployment manager class: "+dmClassName);
        }

        try {
            // The provider must be claimed before ready is cleared. If claiming fails, the finally
            // block still sets ready to true.
            if (!ProfilerSupport.trySetProvider()) {
                throw new BuildException("Can't start profiler: cannot set provider");
            }
            ProfilerSupport.ready = false;
            
            // These settings are used only by the settings-based overload.
            final ProfilerServerSettings settings = ServerRegistry.getProfiler().getSettings(
                    provider.getServerInstanceID());
            boolean result;
            // Any Throwable from the settings-based overload, not just a missing method, sends
            // control to the reflective fallback. That overload is gone from newer IDEs, so it is
            // looked up via reflection as well.
            try {
                Method m0 = serverInstance.getClass().getMethod("startProfile", ProfilerServerSettings.class, boolean.class, Deployment.Logger.class);
                result = ((Boolean) m0.invoke(serverInstance, settings, true, this)).booleanValue();
            } catch (Throwable t) {
                // Fall back to startProfile(boolean, Logger) looked up via reflection
                try {
                    Method m = serverInstance.getClass().getMethod("startProfile", boolean.class, Deployment.Logger.class);
                    m.setAccessible(true);
                    result = ((Boolean) m.invoke(serverInstance, true, this)).booleanValue();
                } catch (Throwable tt) {
                    // Any failure of the fallback becomes false, which surfaces as the generic
                    // failure below without the original cause.
                    result = false;
                }
            }
            if (!result) {
                throw new BuildException("Starting server in profile mode failed");
            }

            // The deadline is 240000 ms, four minutes ahead. The loop checks it before each
            // one-second sleep, so the wait can run up to about a second past it.
            long deadline = System.currentTimeMillis() + 240000;
            while (!serverInstance.isRunning()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new BuildException("Server start timeout");
                }
                Timing.sleep(1000);
            }
            // Refreshes the instance once it reports running, after the wait loop.
            serverInstance.refresh();
        } finally {
            // Runs on every exit from the try block, success or failure, so ready never stays
            // false after the task ends.
            ProfilerSupport.ready = true;
        }
    }
}
