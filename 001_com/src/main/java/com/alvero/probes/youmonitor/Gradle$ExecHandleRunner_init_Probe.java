/*
 * When a runner object is constructed, writes a point event flagged ExecHandleRunner under a newly
 * issued id. It then stores that id against the object in Gradle.ourRunner2Cause for the run
 * probe. Nothing is written or stored when no id is issued.
 */
package com.alvero.probes.youmonitor;

import com.alvero.support.Strings;

public final class Gradle$ExecHandleRunner_init_Probe {
    public static void onEnter(Object o0) {
        EventWriter eventWriter = EventWriter.getInstance();
        String eventId = eventWriter.nextEventId();
        if (Strings.isEmpty(eventId)) return;
        eventWriter.pointEvent("").append("ExecHandleRunner", true).setId(eventId).flush();
        synchronized (Gradle.ourRunner2Cause) {
            Gradle.ourRunner2Cause.put(o0, eventId);
        }
    }
}
