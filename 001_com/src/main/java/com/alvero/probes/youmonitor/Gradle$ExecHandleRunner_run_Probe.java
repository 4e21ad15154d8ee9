/*
 * On run entry, takes the id stored by the init probe for the same object and, if there is one,
 * starts an ExecHandleRunner event caused by it. It returns true so the exit hook knows an event
 * is open, and that hook ends it with any thrown exception.
 */
package com.alvero.probes.youmonitor;

public final class Gradle$ExecHandleRunner_run_Probe {
    public static boolean onEnter(Object o0) {
        String cause;
        synchronized (Gradle.ourRunner2Cause) {
            // Removing rather than reading means a second run of the same object finds no cause
            // and opens no event.
            cause = Gradle.ourRunner2Cause.remove(o0);
        }
        if (cause == null) return false;
        EventWriter eventWriter = EventWriter.getInstance();
        eventWriter.startEvent("").append("ExecHandleRunner", true).setCause(cause).flush();
        return true;
    }

    public static void onExit(boolean started, Throwable throwable) {
        if (!started) return;
        EventWriter eventWriter = EventWriter.getInstance();
        eventWriter.endEvent("").setError(null, throwable).flush();
    }
}
