/*
 * Before a Gradle client hands parameters to a daemon, and only while a session is active, this
 * hook issues a new event id and writes it as a point event. It then puts that id and the session
 * id into the map returned by getEnvVariables, so the daemon's build can attach to this session
 * with the event as its cause.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ReflectionUtil;
import com.alvero.runtime.CallbackProxy;
import com.alvero.support.Strings;

import java.util.Map;

public final class Gradle$DaemonClientParametersPatcher {
    public static void onEnter(Object o0) {
        if (o0 == null) return;
        String sessionId = EventWriter.getSessionId();
        if (sessionId == null) return;
        EventWriter eventWriter = EventWriter.getInstance();
        String eventId = eventWriter.nextEventId();
        // With no id to pass on, nothing is written and the parameters are left unchanged.
        if (Strings.isEmpty(eventId)) return;
        eventWriter.pointEvent("").setId(eventId).flush();
        try {
            Object opt = ReflectionUtil.callMethod0(o0, "getEnvVariables:()Ljava/util/Map;");
            if (opt instanceof Map) {
                @SuppressWarnings ({"unchecked", "OptionalUsedAsFieldOrParameterType"})
                Map<String, String> env = (Map<String, String>)opt;
                env.put("YOUMONITOR_CAUSE", eventId);
                env.put("YOUMONITOR_SESSION_ID", sessionId);
            }
        } catch (Throwable e) {
            // Any reflection or map failure is logged and never thrown back into Gradle.
            CallbackProxy.getInstance().errorToLogFile("can not set gradle daemon environment", e);
        }
    }
}
