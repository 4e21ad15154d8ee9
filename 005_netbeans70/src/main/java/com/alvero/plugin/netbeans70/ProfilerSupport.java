package com.alvero.plugin.netbeans70;

import java.util.Map;

import javax.enterprise.deploy.spi.status.ProgressObject;

import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.modules.j2ee.deployment.impl.ServerRegistry;
import org.netbeans.modules.j2ee.deployment.plugins.api.ServerProgress;
import org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerServerSettings;
import org.netbeans.modules.j2ee.deployment.profiler.spi.Profiler;

/**
 * The profiler that the IDE's server support calls when it starts a server in profile mode. The
 * profiler agent is loaded by the server's own JVM options (set up when the server was configured for
 * profiling), so the server is started with its usual platform and no extra arguments, and nothing is
 * attached later. While {@link ProfileServerTask} waits for the server, {@link #ready} is false and
 * the profiler reports that it is starting.
 */
public final class ProfilerSupport implements Profiler {
    /** False while a server is being started in profile mode. */
    public static volatile boolean ready = true;

    /**
     * This single instance is the one registered, and the one getState and shutdown act on.
     */
    private static final ProfilerSupport ourInstance = new ProfilerSupport();

    private volatile boolean myStarted;

    /**
     * Makes this profiler the one that the IDE's server registry hands out.
     *
     * @return false if another profiler stays in its place
     */
    public static boolean trySetProvider() {
        // The profiler is already in place, for example on a second call, so it is not registered
        // twice.
        if (ServerRegistry.getProfiler() instanceof ProfilerSupport) {
            return true;
        }
        try {
            // The IDE's default lookup takes instances registered at run time through its main lookup.
            Class.forName("org.netbeans.core.startup.MainLookup", true, Thread.currentThread().getContextClassLoader())
                .getMethod("register", Object.class).invoke(null, ourInstance);
        } catch (Throwable e) {
            // This catches a MainLookup class the context loader cannot find, a missing register
            // method, and failures of the reflective call. In each case the current profiler stays
            // in place.
            return false;
        }
        // Registration can still leave another profiler first in the lookup, so the registry is
        // asked again.
        return ServerRegistry.getProfiler() instanceof ProfilerSupport;
    }

    @Override
    public void notifyStarting() {
        // Only this sets the flag, and only shutdown clears it; until then getState reports
        // inactive.
        myStarted = true;
    }

    /**
     * The agent starts with the server's JVM, so there is nothing to attach to a running server.
     */
    @Override
    public boolean attachProfiler(Map settings) {
        return false;
    }

    @Override
    public ProfilerServerSettings getSettings(String serverInstanceID) {
        return getSettings(serverInstanceID, false);
    }

    @Override
    public ProfilerServerSettings getSettings(String serverInstanceID, boolean verbose) {
        // Both arrays are empty because the agent already comes from the server's own JVM options.
        // The verbose argument makes no difference.
        return new ProfilerServerSettings(JavaPlatform.getDefault(), new String[0], new String[0]);
    }

    @Override
    public int getState() {
        if (!myStarted) {
            // The name is fully qualified because the API class has the same simple name as this
            // class.
            return org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerSupport.STATE_INACTIVE;
        }
        // The ready field is static and shared, so the state reflects whichever ProfileServerTask
        // last changed it.
        return ready
            ? org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerSupport.STATE_RUNNING
            : org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerSupport.STATE_STARTING;
    }

    /**
     * The agent ends with the server's JVM; the returned progress is already completed.
     */
    @Override
    public ProgressObject shutdown() {
        myStarted = false;
        // The progress object is completed before it is returned, so a caller waiting on it never
        // blocks.
        ServerProgress progress = new ServerProgress(this);
        progress.setStatusStopCompleted("Profiler stopped");
        return progress;
    }
}
