/*
 * Turns nested build start and end callbacks into a single gradleBuild event per outermost build.
 * A counter shared by both methods lets only the first start and the last end write events. In a
 * daemon, a non-empty inherited cause opens a session before the start event is written, and the
 * session is closed again after the end event. The end event carries the failure and the root
 * project's name, directory and build file, all read through reflection.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.WeakKeyMap;
import com.alvero.runtime.CallbackProxy;
import com.alvero.support.Strings;
import com.alvero.util.BuildToolReflection;
import org.jetbrains.annotations.NotNull;

public class Gradle {

    public static final String EVENT_GRADLE_BUILD = "gradleBuild";
    public static final String EVENT_GRADLE_TASK = "gradleTask";

    static boolean ourIsDaemon = false;
    /**
     * Depth of nested builds: start, start, end, end gives 1, 2, 1, 0, so only the first call
     * emits a start event and only the last emits an end event.
     */
    private static int ourNestedBuildCounter = 0;
    /**
     * Holds the event id issued when a runner object is constructed until that runner's run probe
     * removes it; callers lock on the map itself.
     */
    static final @NotNull WeakKeyMap<Object, String> ourRunner2Cause = new WeakKeyMap<Object, String>();

    static void onBuildStart() {
        ourNestedBuildCounter++;
        if (ourNestedBuildCounter > 1) return;
        if (ourIsDaemon) {
            CallbackProxy proxy = CallbackProxy.getInstance();
            String cause = proxy.getEnv("YOUMONITOR_CAUSE");
            if (!Strings.isEmpty(cause)) {
                // The session must be started before getInstance so that the newly built writer
                // reads the cause from the environment.
                EventWriter.ensureSessionStarted();
            }
        }
        EventWriter eventWriter = EventWriter.getInstance();
        eventWriter.startEvent(EVENT_GRADLE_BUILD).flush();
    }

    static void onBuildEnd(Object gradleLauncher, Object buildResult, Throwable throwable) {
        --ourNestedBuildCounter;
        if (ourNestedBuildCounter > 0) return;
        Object gradle = BuildToolReflection.call(gradleLauncher, "getGradle");
        Object rootProject = BuildToolReflection.call(gradle, "getRootProject");
        String rootProjectName = BuildToolReflection.callForText(rootProject, "getName");
        String rootDir = BuildToolReflection.pathOf(BuildToolReflection.call(rootProject, "getRootDir"));
        String buildFile = BuildToolReflection.pathOf(BuildToolReflection.call(rootProject, "getBuildFile"));
        Throwable t;
        // With no result object, the thrown exception is reported; otherwise the failure comes
        // from the result's getFailure.
        if (buildResult == null) {
            t = throwable;
        } else {
            t = (Throwable)BuildToolReflection.call(buildResult, "getFailure");
        }

        EventWriter eventWriter = EventWriter.getInstance();
        eventWriter.endEvent(EVENT_GRADLE_BUILD, t)
                .append("rootProject", rootProjectName)
                .append("rootDir", rootDir)
                .append("buildFile", buildFile)
                .flush();
        // A daemon closes its session after each outermost build.
        if (ourIsDaemon) {
            EventWriter.endSession();
        }
    }
}
