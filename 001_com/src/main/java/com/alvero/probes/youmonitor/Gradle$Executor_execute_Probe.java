/*
 * Wraps each task execution in a gradleTask start and end event. Entry records the task path. Exit
 * reads the failure and the skipped flag through reflection and attaches them to the end event,
 * along with a skip message that is fetched only for skipped tasks.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ProbeReflectionHelper;
import com.alvero.util.BuildToolReflection;
import com.alvero.util2.CommonUtils;

public final class Gradle$Executor_execute_Probe {
    public static void onEnter(Object o0) {
        EventWriter eventWriter = EventWriter.getInstance();
        eventWriter.startEvent(Gradle.EVENT_GRADLE_TASK).append("path", ProbeReflectionHelper.abstractTaskGetPath(o0)).flush();
    }

    public static void onExit(Object o0) {
        Throwable throwable = ProbeReflectionHelper.taskStateInternalGetFailure(o0);
        Boolean opt = (Boolean)BuildToolReflection.call(o0, "getSkipped");
        // A null result from the reflective getSkipped call is treated as not skipped.
        boolean isSkipped = CommonUtils.orDefault(opt, false);
        // Remains null for tasks that ran, so the end event carries a null skipMessage.
        String skipMessage = null;
        if (isSkipped) {
            skipMessage = ProbeReflectionHelper.taskStateInternalGetSkipMessage(o0);
        }
        EventWriter eventWriter = EventWriter.getInstance();
        eventWriter.endEvent(Gradle.EVENT_GRADLE_TASK, throwable)
                   .append("skipped", isSkipped)
                   .append("skipMessage", skipMessage)
                   .flush();
    }
}
